package com.cytavo.blockentity.machine;

import java.util.ArrayDeque;

/**
 * Rejects expressions whose nesting or repetition exceeds fixed structural bounds.
 * This is not a replacement matcher: accepted expressions still run on the JDK engine.
 */
public final class RegexFilterSyntax {
	public static final class Refused extends IllegalArgumentException {public Refused() {super("Regex filter expression exceeds structural work bounds");}}
	public static final int MAX_REPETITION_PRODUCT = 4_096, MAX_NESTING = 8;
	private final String text;
	private int cursor, product = 1;
	private Flags flags = new Flags(false,false);
	private final ArrayDeque<Flags> groups = new ArrayDeque<>();
	private final ArrayDeque<Integer> classes = new ArrayDeque<>();
	private RegexFilterSyntax(String text) {this.text = text;}
	public static void validate(String expression) {
		if (expression.indexOf('\0')>=0) throw new Refused();
		if (expression.length()>RegexFilterRule.MAX_LENGTH) throw new IllegalArgumentException("Regex filter expression exceeds "+RegexFilterRule.MAX_LENGTH+" characters");
		new RegexFilterSyntax(expression).scan();
	}

	private record Flags(boolean comments,boolean unix) {}

	private boolean lineEnd(char c) {return c=='\n'||!flags.unix&&(c=='\r'||c=='\u0085'||c=='\u2028'||c=='\u2029');}
	private boolean space(char c) {return c==' '||c=='\t'||c=='\n'||c=='\u000B'||c=='\f'||c=='\r';}
	private char peek() {
		if (flags.comments) while (cursor<text.length()) {
			char value = text.charAt(cursor);
			if (space(value)) cursor++;
			else if (value=='#') {while (cursor<text.length()&&!lineEnd(text.charAt(cursor))) cursor++;}
			else break;
		}
		return cursor==text.length()?'\0':text.charAt(cursor);
	}
	private char take() {char value = peek(); if (value!='\0') cursor++; return value;}
	private void classAtom() {if (!classes.isEmpty()) {classes.pop(); classes.push(2);}}
	private void escape() {
		if (cursor>=text.length()) return;
		char kind = text.charAt(cursor++);
		if (kind=='Q') {
			boolean produced = false;
			while (cursor<text.length()) {
				if (text.charAt(cursor)=='\\'&&cursor+1<text.length()&&text.charAt(cursor+1)=='E') {cursor+=2; break;}
				cursor++; produced = true;
			}
			if (produced) classAtom();
			return;
		}
		if (kind=='p'||kind=='P'||kind=='N') {
			if (take()=='{') while (peek()!='\0'&&take()!='}') {}
		} else if (kind=='u') for (int digit=0;digit<4;digit++) take();
		else if (kind=='x') {if (take()=='{') while (peek()!='\0'&&take()!='}') {} else take();}
		else if (kind=='c') take();
		else if (kind=='k') {if (take()=='<') while (peek()!='\0'&&take()!='>') {}}
		classAtom();
	}
	private void group() {
		Flags outer = flags;
		if (groups.size()>=MAX_NESTING) throw new Refused();
		if (peek()!='?') {groups.push(outer); return;}
		take(); char mode = take();
		if (mode==':'||mode=='='||mode=='!'||mode=='>') {groups.push(outer); return;}
		if (mode=='<') {
			char next=peek();
			if (next=='='||next=='!') take(); else while (peek()!='\0'&&take()!='>') {}
			groups.push(outer); return;
		}
		boolean set = true;
		while (true) {
			char flag=mode;
			if (mode=='-') set=false;
			else {
				if ("dimsuxUc".indexOf(flag)<0) {
					if (flag==':') {groups.push(outer); return;}
					if (flag==')') return;
					throw new Refused();
				}
				if (flag=='x') flags=new Flags(set,flags.unix); else if (flag=='d') flags=new Flags(flags.comments,set);
			}
			mode = take(); if (mode=='\0') throw new Refused();
		}
	}
	private int count() {long value=0; boolean present=false; while (peek()>='0'&&peek()<='9') {present=true; value=value*10+(take()-'0'); if (value>MAX_REPETITION_PRODUCT) throw new Refused();} return present?(int)value:-1;}
	private void repetition() {
		int minimum=count(); if (minimum<0) return; int extra=minimum;
		if (peek()==',') {take(); int maximum=count(); if (maximum>=0) extra=Math.max(extra,maximum);} 
		if (peek()!='}') return; take();
		// {0} and {0,0} copy nothing, but this parser is intentionally conservative.
		extra=Math.max(1,extra);
		if (product>MAX_REPETITION_PRODUCT/extra) throw new Refused();
		product *= extra;
	}
	private void scan() {
		while (peek()!='\0') {
			int before=cursor; char value=take();
			if (value=='\\') escape();
			else if (value=='[') {classAtom(); if (classes.size()>=MAX_NESTING) throw new Refused(); classes.push(0);}
			else if (!classes.isEmpty()) {
				if (value==']') {if (classes.peek()<2) {classes.pop(); classes.push(2);} else classes.pop();}
				else if (value=='^'&&classes.peek()==0&&before>0&&text.charAt(before-1)=='[') {classes.pop(); classes.push(1);}
				else classAtom();
			} else if (value=='(') group();
			else if (value==')') {if (!groups.isEmpty()) flags=groups.pop();}
			else if (value=='{') repetition();
		}
	}
}
