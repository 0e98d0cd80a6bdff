/*
 * Immutable description of a learning unit, built either from explicit values or from a DOM
 * element's attributes. Construction derives a content scheme, a numeric level and a local
 * thumbnail path. The class also resolves where the unit's files live: the unit's own folder once
 * it holds files, otherwise the shared metadata folder. Equality and hashing use only the unit id.
 */
package com.velbetec.speechtrainer.unitmodel.metadata;

import android.text.TextUtils;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public final class UnitMetadata {

    public final long unitId;
    public final String name;
    public final String thumbnailUrl;
    public final String thumbnailPath;
    public final String unitType;
    public final ContentScheme contentScheme;
    public final String level;
    public final int levelValue;
    public final int unitSize;
    public final boolean free;
    public final int sortValue;
    public final String stripImageUrl;
    /**
     * Stored by reference as passed in; the shorter constructor and the element constructor each
     * supply a new empty list.
     */
    public final List<Category> categories;

    public UnitMetadata(long unitId, String name, String thumbnailUrl, String unitType,
                        String level, int unitSize, boolean isFree, int sortValue,
                        String stripImageUrl) {
        this(unitId, name, thumbnailUrl, unitType, level,
                unitSize, isFree, sortValue, stripImageUrl, new LinkedList<Category>());
    }

    public UnitMetadata(long unitId, String name, String thumbnailUrl, String unitType,
                        String level, int unitSize, boolean isFree, int sortValue,
                        String stripImageUrl, List<Category> categories) {
        this.unitId = unitId;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;


        thumbnailPath = resolveThumbnail(thumbnailUrl);

        this.unitType = unitType;
        this.contentScheme = ContentScheme.fromValue(unitType);

        this.level = level;
        // level must be non-null; an unrecognised or empty level gives levelValue 0.
        this.levelValue = parseLevel(level);
        this.unitSize = unitSize;
        this.free = isFree;
        this.sortValue = sortValue;
        this.stripImageUrl = stripImageUrl;
        this.categories = categories;
    }

    public static String unitDirectory(long unitId) {
        // For unit id 42 this yields the data folder followed by units/42/.
        return TrainerApplication.getAppConfig().getDataFolder() + "units/" + unitId + "/";
    }

    public UnitMetadata(Element element) {
        // DOM getAttribute returns an empty string for an absent attribute, so a missing unitId
        // makes Long.parseLong throw, missing text attributes become empty strings, and a missing
        // level becomes 0.
        this(Long.parseLong(element.getAttribute("unitId")),
                element.getAttribute("name"),
                element.getAttribute("thumbnailImageUrl"),
                element.getAttribute("unitType"),
                element.getAttribute("level"),
                readInt(element, "unitSize"),
                readBoolean(element, "isFree"),
                readInt(element, "sortValue"),
                element.getAttribute("StripImageUrl"),
                new LinkedList<Category>());
    }

    private static int parseLevel(String level) {
        if (level.equalsIgnoreCase("Beginner")) return 1;
        if (level.equalsIgnoreCase("Basic")) return 2;
        if (level.equalsIgnoreCase("Intermediate")) return 3;
        if (level.equalsIgnoreCase("Advanced")) return 4;
        return 0;
    }

    private String resolveThumbnail(String thumbnailUrl) {
        // Only values starting with http in any case, https included, count as remote; anything
        // else is kept as a local path.
        if (!thumbnailUrl.toLowerCase().startsWith("http")) {
            return thumbnailUrl;
        }

        final int slash = thumbnailUrl.lastIndexOf('/');
        String filename = thumbnailUrl;
        // A URL ending in /img/a.png keeps a.png and maps to the metadata folder plus a.png; with
        // no slash past index 0, the whole string is used as the file name.
        if (slash > 0) {
            filename = thumbnailUrl.substring(slash + 1);
        }

        return metadataDirectory() + filename;
    }

    public static String metadataDirectory() {
        return TrainerApplication.getAppConfig().getDataFolder() + "units/Metadata/";
    }

    private static boolean readBoolean(Element element, String name) {
        final String attr = element.getAttribute(name);
        if (!TextUtils.isEmpty(attr)) {
            // Only "true" in any case yields true; other non-empty text such as "yes" gives false
            // without a warning.
            return attr.equalsIgnoreCase("true");
        } else {
            Logger.warning("SP_ST UMD", "Could not locate attribute '" + name + "'! Returning false value!");
            return false;
        }
    }

    private static int readInt(Element element, String name) {
        final String attr = element.getAttribute(name);
        if (!TextUtils.isEmpty(attr)) {
            // Non-numeric text throws NumberFormatException; only an absent or empty attribute
            // falls back to 0.
            return Integer.parseInt(attr);
        } else {
            Logger.warning("SP_ST UMD", "Could not locate attribute '" + name + "'! Returning 0 value!");
            return 0;
        }
    }

    public String resolveDirectory() {
        // Checks the disk on every call, so the result switches to the unit folder as soon as that
        // folder gains files.
        if (hasContent()) {
            return unitDirectory(unitId);
        } else {
            return metadataDirectory();
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof UnitMetadata) && ((UnitMetadata) o).unitId == unitId;
    }

    @Override
    public int hashCode() {
        // Depends only on unitId, matching equals. For unitId equal to Integer.MAX_VALUE + 5 the
        // hash is 5, and negative ids give negative hashes.
        return (int) (unitId % Integer.MAX_VALUE);
    }

    public boolean hasContent() {
        File dir = new File(unitDirectory(unitId));
        if (dir.exists() && dir.isDirectory()) {
            // list returns null on an I/O error, which counts as no content, as an empty folder
            // does.
            String[] files = dir.list();
            return files != null && files.length > 0;
        }
        return false;
    }

    public boolean isPronunciation() {
        return "Pronounciation".equals(unitType);

    }
}
