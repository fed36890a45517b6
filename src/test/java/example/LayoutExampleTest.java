/*
 * Runs LayoutExample.main with the random layout class name and five links while capturing
 * standard output, then checks what was printed. The output is a code line, then one line per node
 * with its coordinates, then one line per link. Every node must have left its starting row
 * position.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LayoutExampleTest {

	@Test
	public void randomLayoutMovesTheSixNodes() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Restored in finally so that a failing main cannot leave System.out redirected for the
		// other tests.
		System.setOut(new PrintStream(bytes, true));
		try {
			LayoutExample.main(new String[] { "ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout",
					"A-B", "A-C", "B-D", "C-E", "E-F" });
		} finally {
			System.setOut(out);
		}
		String[] lines = bytes.toString().trim().split("\\R");
		assertEquals("code 5", lines[0]);
		// One code line, plus six nodes A to F, plus five links, gives twelve lines.
		assertEquals(1 + 6 + 5, lines.length);
		int moved = 0;
		for (int i = 1; i <= 6; i++) {
			String[] f = lines[i].split(" ");
			// the nodes start in a row at y 0, 40 apart
			if (Float.parseFloat(f[1]) != 40 * (i - 1) || Float.parseFloat(f[2]) != 0) {
				moved++;
			}
		}
		assertEquals(6, moved);
		assertTrue(lines[7].startsWith("A-B ("));
	}
}
