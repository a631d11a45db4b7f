/*
 * Declares an IconText subtype that adds no fields or methods.
 */
package com.obrofen.taskManagerFree;

/**
 * Since this class is concrete, compareTo(IconText) must come from IconText.
 */
public class RootNodeIconText extends IconText implements Comparable<IconText> {


}
