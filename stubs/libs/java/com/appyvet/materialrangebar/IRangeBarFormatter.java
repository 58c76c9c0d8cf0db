// Stand-in for com.appyvet.materialrangebar.IRangeBarFormatter, which no registry here
// serves: turns a pin's value into the label drawn over it.
package com.appyvet.materialrangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
