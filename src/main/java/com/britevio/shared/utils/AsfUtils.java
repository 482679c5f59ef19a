package com.britevio.shared.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Agent specific files (.asf): a JSON object whose members are keyed by agent ID.
 */
public class AsfUtils {

	/**
	 * Returns the member of the given agent as JSON text, or null when the file is not a JSON
	 * object or holds no member for the agent.
	 */
	public static String getAgentSpecificJson(File asfFile, String agentID) throws IOException {
		JsonElement root;
		try (Reader reader = new InputStreamReader(Files.newInputStream(asfFile.toPath()), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(reader);
		}
		if (!root.isJsonObject()) {
			return null;
		}
		JsonElement agentPart = root.getAsJsonObject().get(agentID);
		if (agentPart == null) {
			return null;
		}
		return new GsonBuilder().setPrettyPrinting().create().toJson(agentPart);
	}
}
