package unnamed;

public class ProxySettings {
    private boolean hidden = false;
    private String label = "";
    private long fileSize = 0L;
    private String sha1Hash = "";
    private int serverId;
    private String url = "";
    private int retryCount = 5;
    private int timeout = 0;
    /**
     * Only P7 values from 5 to 100 replace the default of 50.
     */
    private int percent = 50;
    /**
     * Bit value 1 marks a 40-character P2 hash not overridden by P6; bit value 2 marks that an
     * http URL token was given.
     */
    private int flags = 0;
    private String httpUrl = "";
    private boolean enableAuth = false;
    private boolean enableRange = false;
    private boolean enablePreview = false;
    private String hostTag;
    private boolean enableLog = false;
    private boolean enableMulti = false;
    private int maxTasks = 0;
    private String remoteName = "";
    /**
     * Once a non-zero P6 sets this, later P2 tokens no longer set bit value 1 in flags.
     */
    private boolean explicitSource = false;
    private String cacheKey = "";
    private boolean allowUpload = false;
    private boolean allowDownload = false;
    private int extraLimit = 0;
    private boolean checkOnly = false;
    private int retentionDays = 0;
    private int priority = -1;
    private int maxConnections = 20;
    private boolean hasExtra = false;
    private boolean https = false;
    private boolean useCdn = false;

    public boolean setUrl(String url) {
        // Null or empty input returns false and leaves all fields as they were.
        if (url != null && url.length() != 0) {
            String url2;

            this.url = url;
            url2 = this.url;
            if (this.url.toUpperCase().startsWith("PDOWN://")) {
                url2 = url2.substring(8);
            }
            parseOption(url2);
            while (true) {
                int index = url2.indexOf("|");
                if (index < 0) {
                    break;
                }
                url2 = url2.substring(index + 1);
                parseOption(url2);
            }
            parseOption(url2);
            // url keeps the full original string, prefix included, not the stripped copy.
            this.url = url;
            return true;
        }
        return false;
    }

    /**
     * Applies only the token at the start of s; text from the first '|' on is ignored, and an
     * unrecognised token leaves every field unchanged.
     */
    public void parseOption(String s) {
        s = s.trim();
        // Values are taken from s in their original case; the upper-cased ss is used only to match
        // prefixes.
        String ss = s.toUpperCase();
        int i;
        // An http token keeps its own text as httpUrl and sets flags bit value 2, while an https
        // token only sets https and keeps no URL.
        if (ss.startsWith("HTTP://")) {
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            httpUrl = s.trim();
            flags |= 2;
        } else if (ss.startsWith("HTTPS://")) {
            https = true;
        } else if (ss.startsWith("B10=")) {
            s = s.substring(4);
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            cacheKey = s.trim();
        } else if (ss.startsWith("B2=")) {
            s = s.substring(3);
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            // Sizes above 128 GiB, that is 137438953472 bytes, are treated as unknown and reset to
            // 0.
            fileSize = Long.parseLong(s);
            if (fileSize > 1073741824L * 128L) {
                fileSize = 0L;
            }
        } else if (ss.startsWith("P10=")) {
            s = s.substring(4);
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            // Any positive number turns the option on, and zero or a negative number turns it off;
            // the other on/off tokens use the same rule.
            if (Integer.parseInt(s) > 0) {
                enableMulti = true;
            } else {
                enableMulti = false;
            }
        } else if (ss.startsWith("P12=")) {
            s = s.substring(4);
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            if (Integer.parseInt(s) > 0) {
                enableRange = true;
            } else {
                enableRange = false;
            }
        } else if (ss.startsWith("H6=")) {
            s = s.substring(3);
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            // H6, H7 and S2 store the parsed integer as given, with no range check.
            maxConnections = Integer.parseInt(s);
        } else if (ss.startsWith("H7=")) {
            s = s.substring(3);
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            retryCount = Integer.parseInt(s);
        } else if (ss.startsWith("S2=")) {
            s = s.substring(3);
            i = s.indexOf("|");
            if (i >= 0) {
                s = s.substring(0, i);
            }
            serverId = Integer.parseInt(s);
        } else {
            // S3 is tested apart from the chain below. After it matches, ss still holds the whole
            // token starting with S3=, so none of the following prefixes can match it too.
            if (ss.startsWith("S3=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                hostTag = s.trim();
            }
            if (ss.startsWith("H8=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                timeout = Integer.parseInt(s);
            } else if (ss.startsWith("P7=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                i = Integer.parseInt(s);
                // Out-of-range values are ignored and keep the previous percent, e.g. P7=3 leaves
                // the default 50 while P7=80 stores 80.
                if (i >= 5 && i <= 100) {
                    percent = i;
                }
            } else if (ss.startsWith("P8=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                if (Integer.parseInt(s) > 0) {
                    allowUpload = true;
                } else {
                    allowUpload = false;
                }
            } else if (ss.startsWith("P11=")) {
                s = s.substring(4);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                if (Integer.parseInt(s) > 0) {
                    allowDownload = true;
                } else {
                    allowDownload = false;
                }
            } else if (ss.startsWith("P9=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                maxTasks = Integer.parseInt(s);
                // Values above 300 are capped at 300; zero and negative values are stored as
                // given.
                if (maxTasks > 300) {
                    maxTasks = 300;
                }
            } else if (ss.startsWith("H3=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                priority = Integer.parseInt(s);
            } else if (ss.startsWith("H9=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                if (Integer.parseInt(s) > 0) {
                    useCdn = true;
                } else {
                    useCdn = false;
                }
            } else if (ss.startsWith("P6=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                if (Integer.parseInt(s) != 0) {
                    // A non-zero value clears flags bit value 1 and marks the source explicit;
                    // zero changes neither.
                    flags &= -2;
                    explicitSource = true;
                }
            } else if (ss.startsWith("P2=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                // Surrounding spaces are trimmed before the length check.
                sha1Hash = s.trim();
                // Only a 40-character hash is kept. Bit value 1 depends on token order: with
                // "P6=1|P2=..." it is never set, while with "P2=...|P6=1" it is set by P2 and then
                // cleared by P6.
                if (sha1Hash.length() != 40) {
                    sha1Hash = "";
                }
                if (sha1Hash.length() > 0 && !explicitSource) {
                    flags |= 1;
                }
            } else if (ss.startsWith("P22=")) {
                s = s.substring(4);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                extraLimit = Integer.parseInt(s);
                // hasExtra is only ever set, so a later zero P22 stores 0 in extraLimit but leaves
                // hasExtra true.
                if (extraLimit > 0) {
                    hasExtra = true;
                }
            } else if (ss.startsWith("B3=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                remoteName = s.trim();
            } else if (ss.startsWith("P13=")) {
                s = s.substring(4);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                if (Integer.parseInt(s) > 0) {
                    enableAuth = true;
                } else {
                    enableAuth = false;
                }
            } else if (ss.startsWith("C3=")) {
                s = s.substring(3);
                i = s.indexOf("|");
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                if (Integer.parseInt(s) > 0) {
                    checkOnly = true;
                } else {
                    checkOnly = false;
                }
            } else if (ss.startsWith("P15=") || ss.startsWith("P16=")) {
                // P15 and P16 are recognised but ignored
            } else {
                if (ss.startsWith("P18=")) {
                    s = s.substring(4);
                    i = s.indexOf("|");
                    if (i >= 0) {
                        s = s.substring(0, i);
                    }
                    if (Integer.parseInt(s) > 0) {
                        enablePreview = true;
                    } else {
                        enablePreview = false;
                    }
                } else if (ss.startsWith("P19=")) {
                    s = s.substring(4);
                    i = s.indexOf("|");
                    if (i >= 0) {
                        s = s.substring(0, i);
                    }
                    if (Integer.parseInt(s) > 0) {
                        enableLog = true;
                    } else {
                        enableLog = false;
                    }
                } else if (ss.startsWith("P20=")) {
                    s = s.substring(4);
                    i = s.indexOf("|");
                    if (i >= 0) {
                        s = s.substring(0, i);
                    }
                    // Stored as given; no range is enforced.
                    retentionDays = Integer.parseInt(s);
                }
            }
        }
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public String getSha1Hash() {
        return sha1Hash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFlags() {
        return flags;
    }

    public int getPercent() {
        return percent;
    }

    public boolean isHttps() {
        return https;
    }
}
