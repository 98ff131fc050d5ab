// Stand-in for the InMobi Choice CMP: the style of the consent screens.
package com.inmobi.cmp.data.model;

public class ChoiceStyle {
}
