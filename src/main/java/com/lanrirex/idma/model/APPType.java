/*
 * Integer codes for the three app types: IDMA is 0, PMA is 1 and SAA is 2.
 */
package com.lanrirex.idma.model;

/**
 * APP类型常量
 */
public @interface APPType {
    int IDMA = 0;
    int PMA = 1;
    int SAA = 2;
}
