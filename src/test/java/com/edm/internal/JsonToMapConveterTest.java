/*
 * Checks JsonToMapConveter against the metadata database of the settings: parameters bound by key
 * index come back as the selected columns, and a failing statement gives -99 from execUpdateSQL
 * but an IllegalStateException from getQueryResult.
 */
package com.edm.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JsonToMapConveterTest {

	static final Logger LOG = LoggerFactory.getLogger("test");

	@Test
	void bindsParametersInOrderAndReturnsIntsAsInteger() throws Exception {
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<Integer, Object>();
		params.put(1, 7);
		params.put(2, "b");
		List<Map<String, Object>> rows = JsonToMapConveter.getQueryResult(LOG, LOG, 1, 1, 0, "test",
				"select ? as n, ? as s", params, 9150);
		// Map.of holds 7 as an Integer, and the rows match because getQueryResult passes them
		// through JSON, whatever numeric type the driver returns for the bound ?.
		assertEquals(List.of(Map.of("n", 7, "s", "b")), rows);
	}

	@Test
	void databaseErrorsAreReportedToCallers() {
		assertEquals(-99, JsonToMapConveter.execUpdateSQL(LOG, LOG, 1, 1, 0, "test", "update no_such_table set a = 1", null, 9150));
		assertThrows(IllegalStateException.class,
				() -> JsonToMapConveter.getQueryResult(LOG, LOG, 1, 1, 0, "test", "select * from no_such_table", null, 9150));
	}
}
