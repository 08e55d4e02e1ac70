/*
 * Checks, under Robolectric with a plain Application, that two cardio records appended through the
 * DataLogger singleton land in a single file in the created_files folder under the app's external
 * files directory. The file holds a semicolon-separated header line followed by one line per call,
 * each line starting with a numeric timestamp.
 */
package de.synevia.z15connect.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLoggerTest {

    @Test
    public void writesTheHeaderAndEachCardioLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataLogger logger = DataLogger.getInstance(context);
        // The arguments do not map to the columns in order. The first value (128) lands in
        // CurrentHR, the fourth column, and the second (22) lands in Speed. The rest keep their
        // order: Mode, SetPoint, SupportLevel, Divisor, Offset.
        logger.appendNewCardioData(128, 22, "7", 130, 150, 2, 3);
        logger.appendNewCardioData(131, 23, "7", 130, 140, 2, 4);

        File[] logs = new File(context.getExternalFilesDir(null), "created_files").listFiles();
        // Exactly one file must exist, so the second append has to write to the file the first
        // append created instead of opening a new one.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("HRLog\\d{8}_\\d{6}\\.log"));
        List<String> lines = Files.readAllLines(logs[0].toPath());
        assertEquals(3, lines.size());
        assertEquals("TS;Speed;Mode;CurrentHR;SetPoint;SupportLevel;Divisor;Offset", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).matches("\\d+;22;7;128;130;150;2;3"));
        assertTrue(lines.get(2), lines.get(2).matches("\\d+;23;7;131;130;140;2;4"));
    }
}
