// Stand-in for the chart library's chart description (a renderer's part): only shown or hidden.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
