/*
 * Holds one category of training units, filled from the attributes of a Category XML element by
 * the Simple XML framework, while position, enabled and dummy are set only in code. Its units are
 * not stored here: every units lookup asks the shared unit provider for this category's units, so
 * results follow the provider's current state. Identity rests on the id alone, which drives equals
 * and hashCode.
 */
package com.velbetec.speechtrainer.unit.builders;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "Category")
public class Category implements Serializable{

    @Attribute(name = "description", required = false)
    private String description;

    @Attribute(name = "displayname", required = false)
    private String displayName;

    @Attribute(name = "tabname", required = false)
    private String tabName;

    @Attribute(name = "imageUrlV4", required = false)
    private String imageUrlV4;
    @Attribute(name = "imageUrlV4small", required = false)
    private String imageUrlV4small;
    @Attribute(name = "imageurl", required = false)
    private String imageURL;

    /**
     * Optional attributes absent from the XML keep Java defaults, so these ints read 0 and the
     * String fields read null.
     */
    @Attribute(name = "categoryType", required = false)
    private int categoryType;

    @Attribute(name = "startlevel", required = false)
    private int startLevel;

    @Attribute(name = "endlevel", required = false)
    private int endLevel;

    @Attribute(name = "unlockedUnits", required = false)
    private int unlockedUnits;

    @Attribute(name = "freeUnits", required = false)
    private int freeUnits;

    @Attribute(name = "color", required = false)
    private String hexCategoryColor;

    /**
     * A Long, so a missing id stays null, and equals then returns false for this category.
     */
    @Attribute(name = "id", required = false)
    private Long id;

    /**
     * Not mapped from XML; it is set only through setPosition.
     */
    private int position;

    private boolean enabled;

    /**
     * Marks the placeholder entry that list adapters add for the sounds screen; never read from XML.
     */
    private boolean dummy;

    public int getCategoryType() {
        return categoryType;
    }


    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }



    public int getEndLevel() {
        return endLevel;
    }

    public Category() {
    }

    public Category(Long id) {
        this.id = id;
    }



    @Override
    public boolean equals(Object o) {
        if (o instanceof Category) {
            Category rhs = (Category) o;
            // Both ids must be non-null, so two categories with null ids are never equal, while
            // two categories with id 7 are equal whatever their other fields hold.
            return (rhs.id != null && id != null) && id.equals(rhs.getId());
        }
        return false;
    }

    public int getFreeUnits() {
        return freeUnits;
    }

    public String getHexCategoryColor() {

        return hexCategoryColor;
    }

    /**
     * The path is the configured data folder followed by units/Metadata/.
     */
    public static String getMetadataDirectory() {return TrainerApplication.getAppConfig().getDataFolder() + "units/Metadata/";}

    public Long getId() {
        return id;
    }

    @Override
    public int hashCode() {
        // Reduces the Long id modulo Integer.MAX_VALUE to fit an int: id 2147483648 hashes to 1,
        // and a null id hashes to 0.
        return id == null ? 0 : (int) (id % Integer.MAX_VALUE);
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageUrlV4() {
        return imageUrlV4;
    }

    public String getImageUrlV4small() {
        return imageUrlV4small;
    }

    /**
     * Looks the unit up by id in the provider, then finds its position among this category's
     * units, giving -1 when it is not in that list.
     */
    public int indexOfUnitId(long unitId) {
        UnitMetadata unit = UnitProvider.getInstance().getUnit(unitId);
        return getUnits().indexOf(unit);
    }

    public int indexOfUnit(UnitMetadata unit) {
        return getUnits().indexOf(unit);
    }

    public int getPosition() {
        return position;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public String getTabName() {
        return tabName;
    }



    /**
     * Fetched from the provider on each call rather than cached, so indexes from indexOfUnit and
     * indexOfUnitId refer to the list as it is at call time.
     */
    public List<UnitMetadata> getUnits() {
        return UnitProvider.getInstance().getUnitsForCategory(this);
    }


    public int getUnlockedUnits() {
        return unlockedUnits;
    }

    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPronunciation() {

      // Judged by the first unit only; with an empty units list, get(0) throws
      // IndexOutOfBoundsException.
      return getUnits().get(0).isPronunciation();
    }


    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndLevel(int endLevel) {
        this.endLevel = endLevel;
    }

    public void setFreeUnits(int freeUnitsPerCategory) {
        this.freeUnits = freeUnitsPerCategory;
    }


    public void setHexCategoryColor(String hexCategoryColor) {
        this.hexCategoryColor = hexCategoryColor;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageURL(String imageURl) {
        this.imageURL = imageURl;
    }

    public void setImageUrlV4(String imageUrlV4) {
        this.imageUrlV4 = imageUrlV4;
    }

    public void setImageUrlV4small(String imageUrlV4small) {
        this.imageUrlV4small = imageUrlV4small;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }



    public void setUnlockedUnits(int unlockedUnitsPerCategory) {
        this.unlockedUnits = unlockedUnitsPerCategory;
    }

}
