package com.zendavel.qdk.qtshttp.photostation;

/**
 * Base of the photo station's reply objects; its replies hold their own fields.
 */
public class PSResponseBaseObject {
}
