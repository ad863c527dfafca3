/*
 * Data holder for one picture file's path and name.
 */
package com.garlevel.jsdb.bean;

/**
 * 图片文件：地址为 filePath + 尺寸前缀 + fileName
 */
public class NewsFile {

	private String filePath;
	private String fileName;

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}
}
