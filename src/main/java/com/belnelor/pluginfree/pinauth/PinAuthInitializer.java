/*
 * Keeps one process-wide set of keypad themes, keyed by theme id. init scans the regular files
 * directly inside a resources directory. A file is parsed only if it contains both a PROPERTIES
 * block and a CASCADING STYLE SHEETS block. From it, properties set the id and sizes, LANGUAGE
 * PACK entries are merged over the defaults, and style-sheet lines become the theme's CSS. If no
 * file yields a theme, a 3x3 theme is registered under "default". theme(key) returns null for an
 * unknown id or before init has run.
 */
package com.belnelor.pluginfree.pinauth;

import com.belnelor.pluginfree.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PinAuthInitializer implements Serializable {
    /**
     * Serial ID
     */
    private static final long serialVersionUID = -721438694120054768L;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PinAuthInitializer initializer = null;
    private Map<String, PinAuthTheme> themes = null;

    public static PinAuthInitializer getInstance() {
        if (initializer == null) {
            synchronized (PinAuthInitializer.class) {
                if (initializer == null) {
                    initializer = new PinAuthInitializer();
                }
            }
        }

        return initializer;
    }

    private PinAuthInitializer() {
        themes = new HashMap<String, PinAuthTheme>();
    }

    public PinAuthTheme theme(String key) {
        return themes.get(key);
    }

    /**
     * Adds to or overwrites existing entries and never clears the map, so calling it again keeps
     * themes from earlier scans.
     */
    public void init(String resourcesPath) {
        scanThemes(resourcesPath);
    }

    private void scanThemes(String resourcesPath) {
        File keypadDir = new File(resourcesPath, "");

        if (keypadDir.exists()) {
            File file = null;
            File[] fileList = keypadDir.listFiles();

            PinAuthTheme theme = null;

            for (int i = 0; i < fileList.length; i++) {
                file = fileList[i];

                if (file.isFile()) {
                    theme = loadThemeFile(file);

                    // A file without a non-blank theme.id is dropped. For duplicate ids, the file
                    // listed later wins, and listFiles does not guarantee any order.
                    if (theme != null && !StringUtil.isBlank(theme.id())) {
                        themes.put(theme.id(), theme);
                    }
                }
            }

            // The fallback also applies when the directory holds files but none is a valid theme.
            // It is registered as "default" even though its own id is never set.
            if (themes.size() == 0) {
                themes.put("default", makeDefaultTheme());
            }
        } else {
            // A missing directory only prints this warning and leaves the map as it was, so on a
            // first init every theme lookup, even "default", returns null.
            System.out.println("belneLor Plugin Free Service, Warning! The resources path("
                    + keypadDir.getAbsolutePath()
                    + ") is not exists.");
        }
    }

    /**
     * Sets only the matrix size and pattern geometry; no CSS, id or language pack is assigned
     * here.
     */
    private static PinAuthTheme makeDefaultTheme() {
        PinAuthTheme theme = new PinAuthTheme();
        theme.setCols(3);
        theme.setRows(3);
        theme.setPatternMargin(15);
        theme.setPatternRadius(25);

        return theme;
    }

    /**
     * Lines must match the markers exactly, with no trimming. An END marker only counts after its
     * BEGIN, and a LANGUAGE PACK block is optional. On a read error the exception is printed and
     * the result reflects only the lines read so far.
     */
    private boolean isThemeFile(File file) {
        boolean ret = false;

        boolean propertiesStart = false;
        boolean propertiesEnd = false;
        boolean cssStart = false;
        boolean cssEnd = false;

        BufferedReader br = null;
        FileReader fr = null;

        try {
            fr = new FileReader(file);
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            String str = null;

            while ((str = br.readLine()) != null) {
                if ("-----BEGIN PROPERTIES-----".equals(str)) {
                    propertiesStart = true;
                } else if ("-----END PROPERTIES-----".equals(str)) {
                    if (propertiesStart) {
                        propertiesEnd = true;
                    }
                } else if ("-----BEGIN CASCADING STYLE SHEETS-----".equals(str)) {
                    cssStart = true;
                } else if ("-----END CASCADING STYLE SHEETS-----".equals(str)) {
                    if (cssStart) {
                        cssEnd = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                /* Don't throw any exceptions here. */
            }

            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                /* Don't throw any exceptions here. */
            }
        }

        ret = propertiesStart && propertiesEnd && cssStart && cssEnd;

        return ret;
    }

    /**
     * Shallow copy, so adding per-theme entries to the result leaves the source map unchanged.
     */
    private Map<String, String> clone(Map<String, String> source) {
        Map<String, String> target = new HashMap<String, String>();

        if (source != null) {
            for (String key : source.keySet()) {
                target.put(key, source.get(key));
            }
        }

        return target;
    }

    /**
     * Returns null for a missing path, a directory or a file that fails isThemeFile. Otherwise it
     * returns a theme even when that theme lacks an id, and scanThemes then drops it.
     */
    private PinAuthTheme loadThemeFile(File file) {
        if (!file.exists() || file.isDirectory()) {
            return null;
        }

        if (!isThemeFile(file)) {
            return null;
        }

        BufferedReader br = null;
        FileReader fr = null;

        PinAuthTheme theme = new PinAuthTheme();

        boolean inPropsBlock = false;
        boolean inLangPackBlock = false;
        boolean inStyleBlock = false;

        StringBuilder cssBuilder = new StringBuilder();

        Map<String, String> languagePack = clone(PinAuthConst.DEFAULT_LANGUAGE_PACK);

        try {
            fr = new FileReader(file);
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            String str = null;

            while ((str = br.readLine()) != null) {
                if ("-----BEGIN PROPERTIES-----".equals(str)) {
                    inPropsBlock = true;
                    continue;
                } else if ("-----END PROPERTIES-----".equals(str)) {
                    inPropsBlock = false;
                    continue;
                } else if ("-----BEGIN LANGUAGE PACK-----".equals(str)) {
                    inLangPackBlock = true;
                    continue;
                } else if ("-----END LANGUAGE PACK-----".equals(str)) {
                    inLangPackBlock = false;
                    continue;
                } else if ("-----BEGIN CASCADING STYLE SHEETS-----".equals(str)) {
                    inStyleBlock = true;
                    continue;
                } else if ("-----END CASCADING STYLE SHEETS-----".equals(str)) {
                    inStyleBlock = false;
                    continue;
                } else {
                    // Outside the properties and language blocks, a line is kept only inside the
                    // style-sheet block, with a newline restored. Lines outside every block are
                    // ignored.
                    if (inPropsBlock == false && inLangPackBlock == false) {
                        if (inStyleBlock) {
                            cssBuilder.append(str).append("\n");
                        }

                        continue;
                    }

                    // Lines starting with '#' after trimming are treated as comments and skipped.
                    if (str.trim().startsWith("#")) {
                        // 주석
                    } else if (str.indexOf("=") > 0) {
                        // The split is at the first '=' and the key must be non-empty, so "a=b=c"
                        // gives key "a" and value "b=c", while "=x" is ignored.
                        String key = str.substring(0, str.indexOf("=")).trim();
                        String value = str.substring(str.indexOf("=") + 1).trim();

                        // An entry with a blank value is ignored, so "pin-pattern-submit=" keeps
                        // the default text.
                        if (!StringUtil.isBlank(key) &&
                                !StringUtil.isBlank(value)) {
                            if (inPropsBlock) {
                                // Unknown property keys are ignored; the language pack accepts any
                                // key.
                                if ("theme.id".equals(key)) {
                                    theme.setId(value);
                                } else if ("matrix.cols".equals(key)) {
                                    theme.setCols(toInt(value));
                                } else if ("matrix.rows".equals(key)) {
                                    theme.setRows(toInt(value));
                                } else if ("pattern.margin".equals(key)) {
                                    theme.setPatternMargin(toInt(value));
                                } else if ("pattern.radius".equals(key)) {
                                    theme.setPatternRadius(toInt(value));
                                }
                            } else if (inLangPackBlock) {
                                languagePack.put(key, value);
                            }
                        }
                    }
                }
            }

            if (theme != null) {
                theme.setLanguagePack(languagePack);
                theme.setCss(cssBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                /* Don't throw any exceptions here. */
            }

            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                /* Don't throw any exceptions here. */
            }
        }

        return theme;
    }

    /**
     * Returns -1 for text that is not an integer, so "matrix.cols=three" sets the column count to
     * -1.
     */
    private int toInt(String value) {
        int ret = -1;

        try {
            ret = Integer.parseInt(value);
        } catch (Exception e) {

        }

        return ret;
    }
}
