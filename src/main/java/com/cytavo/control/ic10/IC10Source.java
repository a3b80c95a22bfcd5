/*
 * Converts IC10 source text to and from gzip-compressed strict UTF-8, with limits on both forms.
 * Encoding rejects text longer than 65,536 characters, UTF-8 longer than 65,536 bytes and
 * unencodable characters such as unpaired surrogates. Decoding rejects compressed input over 65
 * KiB and malformed UTF-8, and stops reading just past the decompressed limit. Failures become
 * PanelFormatException at the program source path.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.PanelFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Canonical IC10 source codec.
 *
 * Source is stored as a gzip-compressed UTF-8 byte array. Both the compressed
 * and the decompressed representations are bounded. */
public final class IC10Source {
	private static final int MAX_SOURCE_CHARACTERS = 65_536;
	private static final int MAX_RECOMPRESSED_BYTES = 65 * 1024;
	private static final EditPath SOURCE = EditPath.of(EditPath.Field.PROGRAM).member(EditPath.Field.SOURCE);

	private IC10Source() { }

	public static String decode(byte[] compressed) {
		limit(compressed.length, MAX_RECOMPRESSED_BYTES);
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
			// Reading one byte past the limit lets the next check detect oversize data without
			// inflating the rest of the stream; here the 65,536 figure caps bytes, not characters.
			byte[] bytes = gzip.readNBytes(MAX_SOURCE_CHARACTERS + 1);
			limit(bytes.length, MAX_SOURCE_CHARACTERS);
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (IOException failure) {
			throw new PanelFormatException(EditError.INVALID_VALUE, SOURCE,
					"Invalid compressed IC10 source", failure);
		}
	}

	public static byte[] encode(String source) {
		byte[] encoded = utf8(source);
		try {
			var bytes = new ByteArrayOutputStream();
			// Closing the gzip stream in try-with-resources writes its trailer before the bytes
			// are taken.
			try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) { gzip.write(encoded); }
			return bytes.toByteArray();
		} catch (IOException failure) {
			throw new PanelFormatException(EditError.INVALID_VALUE, SOURCE,
					"Cannot encode IC10 source", failure);
		}
	}

	public static int byteLength(String source) {
		return utf8(source).length;
	}

	private static byte[] utf8(String source) {
		// The cheap character count is checked first; the byte count is checked after encoding,
		// since 30,000 three-byte characters pass here but give 90,000 bytes.
		limit(source.length(), MAX_SOURCE_CHARACTERS);
		try {
			ByteBuffer encoded = StandardCharsets.UTF_8.newEncoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.encode(CharBuffer.wrap(source));
			limit(encoded.remaining(), MAX_SOURCE_CHARACTERS);
			byte[] bytes = new byte[encoded.remaining()];
			encoded.get(bytes);
			return bytes;
		} catch (CharacterCodingException failure) {
			throw new PanelFormatException(EditError.INVALID_VALUE, SOURCE,
					"Invalid IC10 source text", failure);
		}
	}

	private static void limit(int size, int maximum) {
		if (size > maximum) throw new PanelFormatException(EditError.LIMIT_EXCEEDED, SOURCE,
				"IC10 source exceeds its limit: " + size + " > " + maximum);
	}
}
