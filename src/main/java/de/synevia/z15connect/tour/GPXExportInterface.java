/*
 * Callback pair that GPXExportTask calls once an export ends, passing either the written file or a
 * failure.
 */
package de.synevia.z15connect.tour;

import java.io.File;

public interface GPXExportInterface {

    public void exportSucceeded(File gpxFile);

    public void exportFailed();
}
