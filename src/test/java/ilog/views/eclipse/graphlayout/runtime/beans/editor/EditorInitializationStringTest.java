/*
 * Checks that the Java initialization strings from two property editors form a compilable source.
 * It builds a small class from every tree child alignment tag and from a cluster id list, writes
 * it to a temporary folder and runs the system Java compiler on it.
 */
package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import static org.junit.Assert.assertEquals;

import ilog.views.eclipse.graphlayout.runtime.circular.beans.editor.IlvRootClusterIdsEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeChildAlignmentEditor;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What a GUI builder writes from the editors' initialization strings compiles. */
public class EditorInitializationStringTest {
	/**
	 * The temporary folder holds both the generated source and the compiler's output class.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void initializationStringsAreJavaExpressions() throws Exception {
		// The wildcard import of the circular package lets the IlvClusterId and IlvClusterName
		// names in the generated array expression resolve.
		StringBuilder src = new StringBuilder("import ilog.views.eclipse.graphlayout.runtime.circular.*;\nclass Init {\nint[] alignments = {");
		IlvTreeChildAlignmentEditor alignment = new IlvTreeChildAlignmentEditor();
		for (String tag : alignment.getTags()) {
			// Each tag is set first, so each initialization string appended matches that tag.
			alignment.setAsText(tag);
			src.append(alignment.getJavaInitializationString() + ", ");
		}
		IlvRootClusterIdsEditor clusters = new IlvRootClusterIdsEditor();
		// The comma splits the text into two ids, and the quotes inside the second id must come
		// out escaped in the Java string literal.
		clusters.setAsText("a, b \"c\"");
		String ids = clusters.getJavaInitializationString();
		assertEquals("new IlvClusterId[] {new IlvClusterName(\"a\"),new IlvClusterName(\"b \\\"c\\\"\")}", ids);
		src.append("};\nIlvClusterId[] ids = " + ids + ";\n}\n");
		File file = new File(tmp.getRoot(), "Init.java");
		Files.write(file.toPath(), src.toString().getBytes("UTF-8"));
		// The compiler returns 0 on success. The generated source is the assertion message, so a
		// failure shows the code that did not compile, compiled against the test's own classpath.
		assertEquals(src.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", tmp.getRoot().getPath(), file.getPath()));
	}
}
