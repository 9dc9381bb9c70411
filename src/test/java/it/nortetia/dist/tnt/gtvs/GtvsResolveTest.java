/*
 * Integration tests that seed a fresh copy of the Hosts table, run GtvsResolve.main in this JVM
 * against it, and read the HostName column back keyed by dotted address. Bad-input cases run the
 * tool in a child JVM instead, so its exit status and stderr can be captured.
 */
package it.nortetia.dist.tnt.gtvs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.nortetia.dist.tnt.sql.ConnectionFactory;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Runs the tool against MariaDB and dnsmasq as started by .ci/services.
 */
class GtvsResolveTest {
	
	@Test
	void fillsOnlyNullHostNames() throws Exception {
		Map<String, String> names = resolve("FillTest", "INSERT INTO FillTest VALUES (INET_ATON('192.0.2.1'), NULL), (INET_ATON('192.0.2.2'), NULL), (INET_ATON('192.0.2.3'), NULL), (INET_ATON('192.0.2.4'), 'kept')");
		assertEquals("one.example.org", names.get("192.0.2.1"));
		// Splitting with limit -1 keeps empty trailing pieces, so a stray separator would add an
		// empty string and fail the set comparison.
		assertEquals(Set.of("two-a.example.org", "two-b.example.org"), Set.of(names.get("192.0.2.2").split(" ", -1)));
		// An address with no PTR record is left NULL.
		assertEquals(null, names.get("192.0.2.3"));
		assertEquals("kept", names.get("192.0.2.4"));
	}
	
	@Test
	void readsEveryNullRowAcrossPages() throws Exception {
		// The 3000 already-named rows are inserted first, so the single NULL row has to be found
		// past any first page of results.
		Map<String, String> names = resolve("PageTest", "INSERT INTO PageTest SELECT seq, 'named' FROM seq_1_to_3000", "INSERT INTO PageTest VALUES (INET_ATON('192.0.2.1'), NULL)");
		assertEquals("one.example.org", names.get("192.0.2.1"));
		// With this index an unordered scan moves 192.0.2.1 behind the NULL rows once it is named.
		names = resolve("OrderTest", "ALTER TABLE OrderTest ADD INDEX (HostName, Ip)", "INSERT INTO OrderTest VALUES (INET_ATON('192.0.2.1'), NULL), (INET_ATON('192.0.2.4'), NULL)", "INSERT INTO OrderTest SELECT INET_ATON('192.0.2.3'), NULL FROM seq_1_to_2999");
		assertEquals("four.example.org", names.get("192.0.2.4"));
	}
	
	@Test
	void exitsWithStatusOneOnBadInput() throws Exception {
		String noTable = child("-u", "gtvs", "-p", "gtvs");
		assertTrue(noTable.startsWith("1\nExpecting table name\njava " + GtvsResolve.class.getName() + " [options...] <table name>\n"), noTable);
		assertTrue(child("-u", "gtvs", "-p", "wrong", "Hosts").startsWith("1\njava.sql.SQLException: Access denied"));
		// (?s) lets .* cross the lines of the stack trace.
		assertTrue(child("-u", "gtvs", "-p", "gtvs", "NoSuchTable").matches("(?s)1\n.*java.sql.SQLSyntaxErrorException: Table 'GTVS.NoSuchTable' doesn't exist.*"));
	}
	
	/**
	 * Fills a new copy of the example table with the given inserts, runs the tool on it and
	 * returns its host names by address.
	 */
	private static Map<String, String> resolve(String table, String... inserts) throws Exception {
		try (Connection conn = ConnectionFactory.getMySQLConnection("localhost", "GTVS", "gtvs", "gtvs"); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS " + table);
			// LIKE copies the columns and indexes of Hosts, so each test gets its own table;
			// dropping it first makes reruns start empty.
			stmt.execute("CREATE TABLE " + table + " LIKE Hosts");
			for (String insert : inserts)
				stmt.execute(insert);
			// The tool runs in this JVM while this connection stays open; the rows are then read
			// through the same statement.
			GtvsResolve.main(new String[] {"-u", "gtvs", "-p", "gtvs", table});
			Map<String, String> names = new HashMap<String, String>();
			ResultSet rs = stmt.executeQuery("SELECT INET_NTOA(Ip), HostName FROM " + table);
			while (rs.next())
				names.put(rs.getString(1), rs.getString(2));
			return names;
		}
	}
	
	/**
	 * Runs the tool in a child JVM and returns its exit status, a newline and its stderr.
	 */
	private static String child(String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), GtvsResolve.class.getName()));
		command.addAll(List.of(args));
		// Stdout is discarded and stderr is read to the end before waitFor, so the child cannot
		// block on a full pipe.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		String err = new String(process.getErrorStream().readAllBytes());
		// The status comes first, so callers can match the "1\n" prefix.
		return process.waitFor() + "\n" + err;
	}

}
