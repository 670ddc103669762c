// Stand-in for the chart library's data set type (chart data): what any data set holds.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {

    List<T> getEntries();

    String getLabel();

    void setDrawValues(boolean enabled);

    void setValueTextSize(float size);
}
