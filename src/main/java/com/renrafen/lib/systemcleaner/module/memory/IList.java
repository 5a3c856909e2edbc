/*
 * A string membership test, implemented by BlackList, WhiteList and IgnoreList.
 */
package com.renrafen.lib.systemcleaner.module.memory;

public interface IList {
    boolean contains(String item);
}
