package com.baidu.inf.iis.bcs.model;

/**
 * Stub (stubs/sdk): result of a Baidu BCS download into a file; the replacement has written the
 * file when it returns one.
 */
public class DownloadObject {
}
