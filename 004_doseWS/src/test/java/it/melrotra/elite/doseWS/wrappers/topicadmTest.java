package it.melrotra.elite.doseWS.wrappers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * topicadm against the database named by db.url: a topic inserted with -Ti is found by -Ts with the
 * key -Ti printed, and is gone after -Td; a synset is gone after -SD with its key; an unknown option
 * prints the usage.
 */
public class topicadmTest extends TestCase {

	private static String run(String[] args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			topicadm.main(args);
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().trim().split("\n");
		return lines[lines.length - 1].trim();
	}

	public void testInsertSelectDeleteTopic() {
		String topic = "http://a.com/ontology#topicadm" + System.currentTimeMillis();
		String key = run(new String[] { "-Ti", topic });
		assertTrue("not a key: " + key, key.matches("\\d+"));
		assertEquals(key, run(new String[] { "-Ts", topic }));
		run(new String[] { "-Td", topic });
		assertFalse(run(new String[] { "-Ts", topic }).equals(key));
	}

	public void testDeleteSynsetByKey() {
		String topic = "http://a.com/ontology#topicadmSyn" + System.currentTimeMillis();
		run(new String[] { "-Ti", topic });
		String key = run(new String[] { "-Si", topic, "en" });
		assertTrue("not a key: " + key, key.matches("\\d+"));
		run(new String[] { "-SD", key });
		assertFalse(run(new String[] { "-Ss", topic, "en" }).equals(key));
		run(new String[] { "-Td", topic });
	}

	public void testUnknownOptionPrintsUsage() {
		assertEquals("-SD key              deletes a Synset by key", run(new String[] { "-Tx", "a" }));
	}
}
