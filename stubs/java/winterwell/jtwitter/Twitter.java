/*
 * Stand-in for the jtwitter client: the Twitter service can't be had here. Only the members that
 * the app calls. An account's timeline is the file named after it in the folder given by system
 * property twitter.dir (default stubs/twitter), one status a line, newest first; statuses posted
 * in this run are kept in memory on top of it. The signed-in account is system property
 * twitter.user; with none, updateStatus fails.
 */
package winterwell.jtwitter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Twitter {
	private static final Map<String, List<Status>> posted = new HashMap<String, List<Status>>();

	public static class Status {
		private final String text;

		Status(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	public List<Status> getUserTimeline(String account) {
		List<Status> timeline = new ArrayList<Status>();
		synchronized (posted) {
			if (posted.containsKey(account)) {
				timeline.addAll(posted.get(account));
			}
		}
		Path file = Paths.get(System.getProperty("twitter.dir", "stubs/twitter"), account);
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					timeline.add(new Status(line.trim()));
				}
			}
		} catch (IOException e) {
			// An account with no file throws IllegalArgumentException in this stub, whereas
			// jtwitter reports failures with its own TwitterException.
			throw new IllegalArgumentException("No such account: " + account, e);
		}
		return timeline;
	}

	public Status updateStatus(String text) {
		String user = System.getProperty("twitter.user");
		if (user == null || user.isEmpty()) {
			throw new IllegalStateException("Not signed in");
		}
		Status status = new Status(text);
		synchronized (posted) {
			if (!posted.containsKey(user)) {
				posted.put(user, new ArrayList<Status>());
			}
			posted.get(user).add(0, status);
		}
		return status;
	}
}
