/*
 * Empty marker interface; it declares no methods or constants.
 */
package cn.solratra.show.common;

public interface EventTag {
}
