import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 To change buildDate.
 first parameter : path of the resource file to read.
 second parameter : path of the resource file to create & modify.
 If the second parameter is omitted, the file given as first parameter is overwritten.
 */
public class BuildDateSetting {
	/*
	 * it contains string resources from strings.xml Build_year Build_month
	 * Build_day
	 */
	private static final String[] PARSE_STRING = new String[] { "<string name=\"Build_year\">",
			"<string name=\"Build_month\">", "<string name=\"Build_day\">" };

	public void changeBuildDate(String readFilePath, String writeFilePath) {
		// The whole file is read into memory before anything is written, which lets the read and
		// write paths be the same file.
		String str = readFile(readFilePath);
		writeFile(writeFilePath, str);
	}

	/**
	 * Everything on the line after the start of typeStr is dropped, including the old value and
	 * any trailing text, and the current value plus a closing tag is appended. Calendar.MONTH
	 * counts from zero, so one is added: March is written as 3, as TheApp.getBuildDate reads it.
	 */
	private String changeDate(String resource, String typeStr, int calType) {
		GregorianCalendar cal = new GregorianCalendar(); // Current Date
		int indexOf = resource.indexOf(typeStr);
		String beforeStr = resource.substring(0, indexOf);
		return beforeStr + typeStr + (cal.get(calType) + (calType == Calendar.MONTH ? 1 : 0)) + "</string>";
	}

	private String readFile(String readFilePath) {
		String str = "";
		try {
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(readFilePath), "UTF8"));
			String resource = "";
			String line = "";

			boolean[] isDateExist = { false, false, false }; // check to build -
																// date exist on
																// resource file
			int[] calTypeArr = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
			while ((line = buffReader.readLine()) != null) {
				String typeStr = "";
				int calType = -1;
				// Only the first matching tag is handled per line, so a line with two build tags
				// updates only the earlier one in this chain.
				if (line.contains(PARSE_STRING[0])) {
					typeStr = PARSE_STRING[0];
					calType = calTypeArr[0];
					isDateExist[0] = true;
				} else if (line.contains(PARSE_STRING[1])) {
					typeStr = PARSE_STRING[1];
					calType = calTypeArr[1];
					isDateExist[1] = true;
				} else if (line.contains(PARSE_STRING[2])) {
					typeStr = PARSE_STRING[2];
					calType = calTypeArr[2];
					isDateExist[2] = true;
				} else if (line.contains("</resources>")) {
					/*
					 * if there is not building_data on resource file, it will
					 * be added automatically
					 */
					for (int i = 0, size = isDateExist.length; i < size; i++) {
						// Missing entries are inserted, tab-indented, just before the line that
						// closes the resources element, so they stay inside it.
						if (isDateExist[i] == false) {
							String tmp = changeDate("\t" + PARSE_STRING[i], PARSE_STRING[i], calTypeArr[i]);
							resource = resource + tmp + "\n";
						}
					}
				}

				if (!typeStr.equals("")) {
					line = changeDate(line, typeStr, calType);
					System.out.println(" --> <Change> " + line);
				}

				// Every line is rejoined with "\n", so the output always uses that line ending
				// whatever the input used.
				resource = resource + line + "\n";
			}

			buffReader.close();
			str = resource;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}

	private void writeFile(String writeFilePath, String str) {
		try {
			File file = new File(writeFilePath);

			if (!file.exists()) {
				file.createNewFile();
			}

			System.out.println(file.getAbsolutePath());
			// Opening the stream truncates an existing file, so the output holds only str.
			BufferedWriter buffWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(writeFilePath), "UTF8"));
			buffWriter.write(str);
			buffWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		String readfilePath = "";
		String writeFilePath = "";

		int size = args.length;
		System.out.println("size = " + size);
		switch (size) {
		case 0:
			System.out.println("Parameter null");
			return;

		case 1:
			readfilePath = args[0];
			writeFilePath = args[0];
			break;

		case 2:
			readfilePath = args[0];
			writeFilePath = args[1];
			break;

		default:
			break;
		}

		if (0 < size) {
			System.out.println("readfilePath : " + readfilePath);
			System.out.println("writeFilePath : " + writeFilePath);

			BuildDateSetting buildDate = new BuildDateSetting();
			buildDate.changeBuildDate(readfilePath, writeFilePath);
		}
	}

}
