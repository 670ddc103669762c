// Stand-in for the chart library's highlight (a renderer's part): the selection that comes with a tapped point; holds nothing here.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
