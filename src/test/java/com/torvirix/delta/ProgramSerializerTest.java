/*
 * Checks ProgramSerializer's day format both ways. A list of Program start times and modes becomes
 * a string of one mode digit per half-hour slot. That string parses back into programs sorted by
 * start time, and strings that break the format raise StringFormatException.
 */
package com.torvirix.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torvirix.delta.exceptions.StringFormatException;
import com.torvirix.delta.model.action.ProgramSerializer;
import com.torvirix.delta.model.members.Program;

import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalTime;
import org.junit.Test;

public class ProgramSerializerTest {

	private final ProgramSerializer serializer = new ProgramSerializer();

	@Test
	public void dayStringHoldsEachSlotsModeBothWays() throws Exception {
		List<Program> day = Arrays.asList(new Program(new LocalTime(8, 0), Consts.PROGRAM_MODE.ECONOMIC),
				new Program(new LocalTime(1, 0), Consts.PROGRAM_MODE.COMFORT));
		// 48 half-hour slots: 2 with no program before 01:00, 14 of comfort until 08:00, then 32
		// of economic to midnight.
		String slots = "00" + "11111111111111" + "22222222222222222222222222222222";
		assertEquals(slots, serializer.serialize(day));

		List<Program> back = serializer.unserialize(slots);
		assertEquals(2, back.size());
		assertEquals(new LocalTime(1, 0), back.get(0).getStartTime());
		assertEquals(Consts.PROGRAM_MODE.COMFORT, back.get(0).getMode());
		assertEquals(new LocalTime(8, 0), back.get(1).getStartTime());
		assertEquals(Consts.PROGRAM_MODE.ECONOMIC, back.get(1).getMode());
	}

	@Test
	public void malformedDayStringsAreRefused() {
		for (String slots : new String[] { "0000", "x" + "00000000000000000000000000000000000000000000000" }) {
			try {
				serializer.unserialize(slots);
				fail("accepted " + slots);
			} catch (StringFormatException expected) {
			}
		}
	}
}
