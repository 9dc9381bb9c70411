/*
 * A command-line tool that fills the null HostName cells of a MySQL table by reverse-resolving
 * each row's Ip. run parses the options and the table name with args4j, opens the connection, and
 * then calls resolveTable. resolveTable pages through the table and hands each unresolved address
 * to a pool of DnsJavaResolver tasks. Each task calls notifyResolution on its own thread, which
 * writes the name through the shared conn and the table stored in curTable. The resolved counter
 * is logged once the pool has drained.
 */
package it.nortetia.dist.tnt.gtvs;

import it.nortetia.dist.tnt.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

public final class GtvsResolve implements ResolverListener {
	
	Logger log = Logger.getLogger(GtvsResolve.class.getName());
	
	@Option(name = "-h", usage = "MySQL hostname")
	private String hostname = "localhost";
	
	@Option(name = "-u", usage = "MySQL username")
	private String username = "root";
	
	@Option(name = "-p", usage = "MySQL password")
	private String password = "";
	
	@Option(name = "-d", usage = "MySQL database")
	private String dbname = "GTVS";
	
	@Argument
	private List<String> arguments = new ArrayList<String>();
	
	/**
	 * This is the pool size. Together with the hand-off queue below, at most this many lookups run
	 * on pool threads at once.
	 */
	private static final int NUM_THREADS = 30;
	private static final int NUM_HOSTS = 3000;

	private Connection conn;
	private String curTable;
	/**
	 * Counts successful updates. It is written from many threads, so it is changed only through
	 * the synchronized incrementResolved.
	 */
	private long resolved;
	
	private GtvsResolve() {
	}
	
	public void run(String[] args) {
		CmdLineParser cl = new CmdLineParser(this);
		String tableName = null;
		try {
			cl.parseArgument(args);
			
			// args4j collects the positional words in arguments, and only the first is used as the
			// table name.
			if (arguments.isEmpty())
				throw new CmdLineException("Expecting table name");
			
			tableName = arguments.get(0);
		
		} catch (CmdLineException clE) {
			System.err.println(clE.getMessage());
			System.err.println("java " + this.getClass().getName() + " [options...] <table name>");
			cl.printUsage(System.err);
			System.err.println();
			System.exit(1);
		}
		
		// Try to obtain a connection
		try {
			conn = ConnectionFactory.getMySQLConnection(hostname, dbname, username, password);
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();
			System.exit(1);
		} catch (ClassNotFoundException cnfE) {
			cnfE.printStackTrace();
			System.exit(1);
		}
		
		try {
			log.info("Will resolve IPs for table " + tableName + ".");
			long start = System.currentTimeMillis();
			resolveTable(tableName);	
			// Integer division truncates, so 2999 ms is logged as 2 seconds.
			long elapsedSeconds = (System.currentTimeMillis() - start) / 1000;
			log.info("Resolved " + resolved + " IPs in " + elapsedSeconds + " seconds.");
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private void resolveTable(String tableName) throws SQLException {
		
		this.curTable = tableName;
		
		// Execute counting query
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + tableName + " WHERE HostName IS NULL");
		rs.next();
		int unresolved = rs.getInt(1);
		rs.close();
		// The total row count bounds the page loop, because the loop walks every row, resolved or
		// not.
		rs = stmt.executeQuery("SELECT COUNT(*) FROM " + tableName);
		rs.next();
		int rows = rs.getInt(1);
		rs.close();
		log.info("Will attempt to resolve " + unresolved + " addresses.");
		
		// Prepare the thread pool executor
		ThreadPoolExecutor exec = new ThreadPoolExecutor(NUM_THREADS, NUM_THREADS, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
		// Starting the workers first means they are already waiting, so hand-offs can succeed from
		// the first submit.
		exec.prestartAllCoreThreads();
		
		// Iterate through the table fetching hosts that have not been resolved
		for (int offset = 0; offset < rows; offset += NUM_HOSTS) {
			// Reads pages of NUM_HOSTS rows in Ip order, so that pages neither overlap nor skip rows
			// while names are filled in. For example, 7000 rows give offsets 0, 3000 and 6000.
			rs = stmt.executeQuery("SELECT INET_NTOA(Ip), HostName FROM " + tableName + " ORDER BY Ip, HostName LIMIT " + offset + ", " + NUM_HOSTS);
			while (rs.next()) {
				// Only rows with a null name are submitted. Each duplicate row of the same Ip gets
				// its own task.
				if (rs.getString(2) == null) {
					// If the host name has not been resolve, pass it to the thread pool
					String ip = rs.getString(1);
					exec.submit(new DnsJavaResolver(ip, this));
				}
			}
			rs.close();
		}
		
		// Wait for all the submitted tasks to be executed
		exec.shutdown();
		try {
			// Blocks until every submitted lookup and its update have finished. On interrupt the
			// flag is restored and the method returns.
			exec.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void notifyResolution(String address, String hostName) {
		// Runs on pool threads, or on the scanning thread under CallerRunsPolicy, and shares the
		// single conn. The WHERE clause names every row with this Ip, so duplicate rows are filled
		// together.
		try (PreparedStatement update = conn.prepareStatement("UPDATE " + curTable + " SET HostName = ? WHERE Ip = INET_ATON(?)")) {
			update.setString(1, hostName);
			update.setString(2, address);
			update.execute();
			// The counter is incremented only when execute does not throw. The number of rows
			// changed is not checked.
			incrementResolved();
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();
		}
	}

	private synchronized void incrementResolved() {
		++resolved;
	}
	
	public static void main(String[] args) {
		new GtvsResolve().run(args);
	}

}
