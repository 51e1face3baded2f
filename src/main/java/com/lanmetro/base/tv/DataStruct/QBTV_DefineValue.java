/*
 * Shared view-type constants; the initial value and the NAS type both equal zero.
 */
package com.lanmetro.base.tv.DataStruct;

public class QBTV_DefineValue
{
    public final static int VIEWTYPE_INITIAL_VALUE       = 0;


    public final static int VIEWTYPE_NAS                 = 0;




}
