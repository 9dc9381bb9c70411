/*
 * Captures the java.util.logging messages that Resolver writes while resolving a numeric address
 * and checks them in order.
 */
package it.nortetia.dist.tnt.gtvs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ResolverTest {
	
	@Test
	void logsAddressThenHostName() {
		List<String> messages = new ArrayList<String>();
		Logger logger = Logger.getLogger(Resolver.class.getName());
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}
			
			@Override
			public void flush() {
			}
			
			@Override
			public void close() {
			}
		};
		// The handler is found by Resolver's class name and removed in finally, so it never
		// collects messages from other tests.
		logger.addHandler(handler);
		try {
			new Resolver(2130706433L).run();
		} finally {
			logger.removeHandler(handler);
		}
		// The first message shows the number printed in dotted form; the second is the resolved
		// name.
		assertEquals(List.of("Resolving host name for 127.0.0.1", "localhost"), messages);
	}

}
