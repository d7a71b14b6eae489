package com.zenvavia.printer;

/** The bytes that Sam4sBuilder makes of some commands, for comparing with what a printer got. */
public final class BuilderBytes {
	public interface Commands {
		void addTo(Sam4sBuilder builder) throws Exception;
	}

	public static byte[] of(int lang, Commands commands) throws Exception {
		Sam4sBuilder builder = new Sam4sBuilder(null, lang);
		commands.addTo(builder);
		// Only the bytes the commands added are returned; nothing is sent to a printer.
		return builder.mCommandData.toByteArray();
	}
}
