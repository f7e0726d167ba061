/*
 * Holds the settings of a file rule: target path and name, overwrite and permission ints,
 * name-choice flags, an optional name-manager class, a sent-file job code, and optional move and
 * result locations. The constructor turns blank strings into null and "Y" strings into booleans.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class FileService extends Rule {
  private static final long serialVersionUID = 1L;
  private String filePath;
  private String fileName;
  private int isOverwrite;
  private int filePermission;
  private boolean useSendFileName;
  private boolean useTempFileName;
  private String FileNameManagerClass;
  private int sentFileJob;
  private String movePath;
  private String moveName;
  private boolean createMovePath;
  private String resultPath;
  private String resultName;

  public FileService(String filePath, String fileName, int isOverwrite, int filePermission, String useSendFileName, String useTempFileName, String FileNameManagerClass,
      int sentFileJob, String movePath, String moveName, String createMovePath, String resultPath, String resultName) {
    // Paths are trimmed when stored. Null, empty or whitespace-only paths stay null. The same
    // applies to movePath and resultPath.
    if (filePath != null && filePath.trim().length() > 0) this.filePath = filePath.trim();
    // File names are checked for blankness but stored untrimmed. getFileName trims on read, while
    // moveName and resultName come back exactly as stored.
    if (fileName != null && fileName.trim().length() > 0) this.fileName = fileName;
    this.isOverwrite = isOverwrite;
    this.filePermission = filePermission;
    // Only the exact uppercase "Y" gives true. Null and other values leave false. The same applies
    // to useTempFileName and createMovePath.
    if (useSendFileName != null) this.useSendFileName = useSendFileName.equals("Y");
    if (useTempFileName != null) this.useTempFileName = useTempFileName.equals("Y");
    // A blank class name stays null, and a non-blank one is stored untrimmed.
    if (FileNameManagerClass != null && FileNameManagerClass.trim().length() > 0)
      this.FileNameManagerClass = FileNameManagerClass;
    this.sentFileJob = sentFileJob;
    if (movePath != null && movePath.trim().length() > 0) this.movePath = movePath.trim();
    if (moveName != null && moveName.trim().length() > 0) this.moveName = moveName;
    if (createMovePath != null) this.createMovePath = createMovePath.equals("Y");
    if (resultPath != null && resultPath.trim().length() > 0) this.resultPath = resultPath.trim();
    if (resultName != null && resultName.trim().length() > 0) this.resultName = resultName;
  }

  public String getFilePath() {
    // The path was already trimmed in the constructor, so this trim returns the same text.
    return (filePath != null) ? filePath.trim() : filePath;
  }

  public String getFileName() {
    // The trim matters here: a stored " a.txt " is returned as "a.txt". A null name is returned as
    // null.
    return (fileName != null) ? fileName.trim() : fileName;
  }

  /**
   * Returns the raw int given to the constructor, not a boolean.
   */
  public int isOverwrite() {
    return isOverwrite;
  }

  public int getFilePermission() {
    return filePermission;
  }

  public boolean isUseSendFileName() {
    return useSendFileName;
  }

  public boolean isUseTempFileName() {
    return useTempFileName;
  }

  public String getFileNameManagerClass() {
    return FileNameManagerClass;
  }

  public int getSentFileJob() {
    return sentFileJob;
  }

  public String getMovePath() {
    return movePath;
  }

  public String getMoveName() {
    return moveName;
  }

  public boolean isCreateMovePath() {
    return createMovePath;
  }

  public String getResultPath() {
    return resultPath;
  }

  public String getResultName() {
    return resultName;
  }
}
