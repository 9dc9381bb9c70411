/*
 * Checks that DnsJavaResolver calls its callback once for each address that has PTR records,
 * passing the names joined by a space, and never for addresses without records or malformed input.
 */
package it.nortetia.dist.tnt.gtvs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Looks up PTR records served by dnsmasq as started by .ci/services.
 */
class DnsJavaResolverTest {
	
	@Test
	void notifiesOnlyAddressesWithRecords() {
		List<String> calls = new ArrayList<String>();
		// Each resolver runs synchronously on this thread, so the calls arrive in the order the
		// addresses are listed.
		for (String address : new String[] {"192.0.2.1", "192.0.2.2", "192.0.2.3", "not-an-address"})
			new DnsJavaResolver(address, (a, hostName) -> calls.add(a + "=" + hostName)).run();
		assertEquals(2, calls.size(), calls.toString());
		assertEquals("192.0.2.1=one.example.org", calls.get(0));
		assertTrue(List.of("192.0.2.2=two-a.example.org two-b.example.org", "192.0.2.2=two-b.example.org two-a.example.org").contains(calls.get(1)), calls.get(1));
	}

}
