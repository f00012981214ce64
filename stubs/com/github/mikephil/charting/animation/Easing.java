// Stand-in for the chart library's Easing: the option names only.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
