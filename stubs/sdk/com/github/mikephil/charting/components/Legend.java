// Stand-in for the chart library's chart legend (a renderer's part): only shown or hidden.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
