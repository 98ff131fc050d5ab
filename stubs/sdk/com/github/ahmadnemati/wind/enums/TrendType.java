// Replacement for the WindView library (not served): the pressure trend a WindView shows.
package com.github.ahmadnemati.wind.enums;

public enum TrendType {
    UP
}
