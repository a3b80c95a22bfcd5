/*
 * Represents one filter rule and evaluates a rule list against an item's id, tag and tab strings
 * under a shared character-read budget. Each rule compiles its expression once, after
 * RegexFilterSyntax.validate accepts it. evaluate feeds every string through Input, which charges
 * Work for each character the JDK matcher reads, and aborts through WorkLimit when the budget runs
 * out.
 */
package com.cytavo.blockentity.machine;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/** One regex rule. Compiling the identical pattern doubles as syntax validation. */
public final class RegexFilterRule {
	public enum Mode {RESOURCE_ID, ORE_DICT, CREATIVE_TAB}
	public static final int MAX_LENGTH = 50;
	/** Counted character reads admitted to one evaluation. */
	public static final int MAX_WORK = 65_536;
	private final Mode mode;
	private final String expression;
	private final boolean blacklist;
	private final Pattern pattern;

	public RegexFilterRule(Mode mode,String expression,boolean blacklist) {
		RegexFilterSyntax.validate(expression);
		this.mode = mode;
		this.expression = expression;
		this.blacklist = blacklist;
		this.pattern = Pattern.compile(expression);
	}
	/**
	 * Used by toggled; it reuses the compiled pattern without validating again, because mode and
	 * expression are unchanged.
	 */
	private RegexFilterRule(RegexFilterRule original,boolean blacklist) {
		this.mode = original.mode;
		this.expression = original.expression;
		this.pattern = original.pattern;
		this.blacklist = blacklist;
	}
	public Mode mode() {return mode;}
	public String expression() {return expression;}
	public boolean blacklist() {return blacklist;}
	public RegexFilterRule toggled() {return new RegexFilterRule(this,!blacklist);}
	/**
	 * Ignores blacklist, so a whitelist rule and a blacklist rule with the same mode and
	 * expression count as duplicates.
	 */
	public boolean sameIdentity(RegexFilterRule other) {
		return mode==other.mode&&expression.equals(other.expression);
	}

	public record Evaluation(boolean accepted,boolean exhausted,int work) {}

	/**
	 * Empty rules refuse everything. A matching blacklist rule refuses at once; otherwise the item
	 * passes if there are no whitelist rules or any whitelist rule matched. Example: a single
	 * blacklist rule that does not match leaves hasWhite false, so the item is accepted.
	 */
	public static Evaluation evaluate(List<RegexFilterRule> rules,String resource,List<String> tags,List<String> tabs) {
		if (rules.isEmpty()) return new Evaluation(false,false,0);
		boolean hasWhite = false, whiteMatched = false;
		for (RegexFilterRule rule : rules) if (!rule.blacklist) hasWhite = true;
		// One budget for the whole call, so every rule and every tag or tab string shares the same
		// MAX_WORK reads.
		Work work = new Work();
		try {
			for (RegexFilterRule rule : rules) {
				boolean matched = false;
				if (rule.mode==Mode.RESOURCE_ID) matched = rule.pattern.matcher(new Input(resource,0,resource.length(),work)).matches();
				else for (String value : rule.mode==Mode.ORE_DICT?tags:tabs) if (rule.pattern.matcher(new Input(value,0,value.length(),work)).matches()) {matched = true; break;}
				if (!matched) continue;
				if (rule.blacklist) return new Evaluation(false,false,work.used);
				whiteMatched = true;
			}
			return new Evaluation(!hasWhite||whiteMatched,false,work.used);
		} catch (WorkLimit | StackOverflowError exception) {
			// Work budget or stack exhausted: refuse the item.
			return new Evaluation(false,true,work.used);
		}
	}
	private record Input(String value,int start,int end,Work work) implements CharSequence {
		@Override public int length() {return end-start;}
		/**
		 * Each character read costs one unit, and toString costs the whole length, so a copied
		 * string is counted too.
		 */
		@Override public char charAt(int index) {Objects.checkIndex(index,length()); work.spend(1); return value.charAt(start+index);}
		@Override public CharSequence subSequence(int first,int last) {Objects.checkFromToIndex(first,last,length()); return new Input(value,start+first,start+last,work);}
		@Override public String toString() {work.spend(length()); return value.substring(start,end);}
	}
	private static final class Work {
		int used;
		void spend(int amount) {
			// Comparing against MAX_WORK - used cannot overflow; with used at 65,535, a spend of 2
			// throws and used stays unchanged.
			if (amount>MAX_WORK-used) throw WorkLimit.INSTANCE;
			used += amount;
		}
	}
	private static final class WorkLimit extends RuntimeException {
		static final WorkLimit INSTANCE = new WorkLimit();
		/**
		 * A single shared instance with suppression and stack trace disabled, so throwing it
		 * records no trace.
		 */
		private WorkLimit() {super(null,null,false,false);}
	}
}
