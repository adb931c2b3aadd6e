/*
 * Stores the tapped report option's value, as text, as the reports' selected value.
 */
package app.listing;

import android.view.View;
import android.widget.AdapterView;

import tr.brirovex.istanbul.farmasi.app.left_side.Reports;

public class ReportSelectListener implements android.widget.AdapterView.OnItemClickListener {
    public final Reports reports;

    public ReportSelectListener(Reports reports) {
        this.reports = reports;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Position i indexes values directly, so list order must match the array.
        this.reports.selectedValue = String.valueOf(this.reports.values[i]);
    }
}
