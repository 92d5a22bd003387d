/*
 * Checks BuildDateSetting.main against small Android string resource files written to a JUnit
 * temporary folder. The build year, month and day entries must come out as the current date, and
 * every other line must be kept as it was. With two paths, the first file is read and the result
 * goes to the second. With one path, the file is rewritten in place. Expected text is built from
 * the same fragments as the input, and today() supplies the date lines.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildDateSettingTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The four fragments join into one whole resources file, so expected output rebuilt from them
     * can differ only in the date lines.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
            + "    <string name=\"app_name\">Viewer</string>\n";
    private static final String YEAR = "    <string name=\"Build_year\">2001</string>\n";
    private static final String MONTH_DAY = "    <string name=\"Build_month\">1</string>\n"
            + "    <string name=\"Build_day\">2</string>\n";
    private static final String TAIL = "    <string name=\"Version_num\">1.30</string>\n</resources>\n";

    private File write(String text) throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1: a calendar month value of 2 is written as 3.
     * Numbers carry no leading zeros, matching the unpadded form of the input.
     */
    private static String today(String indent) {
        Calendar now = new GregorianCalendar();
        return indent + "<string name=\"Build_year\">" + now.get(Calendar.YEAR) + "</string>\n"
                + indent + "<string name=\"Build_month\">" + (now.get(Calendar.MONTH) + 1) + "</string>\n"
                + indent + "<string name=\"Build_day\">" + now.get(Calendar.DAY_OF_MONTH) + "</string>\n";
    }

    @Test
    public void writesTodayIntoTheSecondFileAndLeavesTheRest() throws Exception {
        File in = write(HEAD + YEAR + MONTH_DAY + TAIL);
        // The output file is not created beforehand, so main must create it.
        File out = new File(dir.getRoot(), "out.xml");
        BuildDateSetting.main(new String[] { in.getPath(), out.getPath() });
        assertEquals(HEAD + today("    ") + TAIL, read(out));
        // Given an output path, the input must stay unchanged.
        assertEquals(HEAD + YEAR + MONTH_DAY + TAIL, read(in));
    }

    @Test
    public void rewritesInPlaceAndAddsMissingEntriesBeforeTheEnd() throws Exception {
        File file = write(HEAD + TAIL);
        BuildDateSetting.main(new String[] { file.getPath() });
        // Missing entries go after the last existing entry, just before the closing tag, indented
        // with a tab rather than the file's four spaces.
        assertEquals(HEAD + "    <string name=\"Version_num\">1.30</string>\n" + today("\t") + "</resources>\n", read(file));
    }
}
