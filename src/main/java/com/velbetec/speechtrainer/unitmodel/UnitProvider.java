/*
 * Keeps the app's catalogue of training units and their categories in memory, loads unit content
 * from disk on demand, and starts and tracks unit downloads. At construction the catalogue is
 * rebuilt from the UnitStore. A metadata update then parses category and unit XML, re-indexes
 * everything and saves it back to the store. Download progress comes back through the
 * ReportListener callbacks, which update the in-flight ProgressUnit entries and reload a unit's
 * content once it arrives. The maps shared between callbacks, download threads and callers are
 * guarded by the provider's monitor only in the synchronized methods.
 */
package com.velbetec.speechtrainer.unitmodel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.purchase.LmsException;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.AssetsDataAccess;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.progress.ReportListener;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unit.builders.SentenceFileReader;
import com.velbetec.speechtrainer.unit.download.StringsDownloadTask;
import com.velbetec.speechtrainer.unit.download.UnitNamesDownloadTask;
import com.velbetec.speechtrainer.unitmodel.content.ProgressUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class UnitProvider {

    /**
     * Stays null until initialize runs, so getInstance returns null before then; each initialize
     * call replaces the previous provider.
     */
    private static UnitProvider instance;

    public static void initialize(UnitStore store) {
        instance = new UnitProviderImpl(store);
    }

    public static UnitProvider getInstance() {
        return instance;
    }

    public static String getUnitsDirectory(){
        // The literal is appended straight onto the data folder path, so that path has to end with
        // a separator for the result to be a subdirectory.
        return TrainerApplication.getAppConfig().getDataFolder() + "units/";
    }

    public abstract UnitMetadata getUnit(long unitId);

    public abstract UnitHolder getLoadedUnit(long unitId);

    public abstract void updateMetadata(String version, String sessionId) throws LmsException, IOException, SAXException;

    public abstract void onMetadataChanged(String version) throws LmsException, IOException, SAXException;

    public abstract void downloadUnitFrom(long unitId, long from, String sessionId);

    public abstract void downloadUnit(long unitId);

    public abstract void deleteUnit(UnitMetadata unit);

    public abstract void downloadStrings(long langId, String langName, Runnable afterFunc);

    public abstract void downloadUnitNames(String langName, Runnable afterFunc);

    public abstract List<UnitMetadata> getUnitsForCategory(Category category);

    public abstract List<Category> getCategories();

    public abstract List<Category> getCategoriesByUnitName(String unitName);

    public abstract List<Category> getCategoriesByIds(Long... categoryIds);

    public abstract List<Category> getSortedCategories();

    public abstract Category getCategory(long categoryId);

    public abstract boolean isDownloading(long unitId);

    public abstract void removeStoredUnits();

    /**
     * Holds several indexes over the same UnitMetadata objects: by id, by lowercased unit type, by
     * category, plus loaded content and in-flight downloads. indexUnit and storeUnits keep these
     * indexes in step with each other.
     */
    private static class UnitProviderImpl extends UnitProvider implements ReportListener {

        private final UnitStore store;
        /**
         * Keyed by the UnitMetadata object itself, so lookups depend on UnitMetadata equality;
         * getLoadedUnit fills it lazily and onStarted and deleteUnit evict entries.
         */
        private final Map<UnitMetadata, UnitHolder> loadedUnits;
        private final Map<Long, UnitMetadata> unitsById;
        private final Map<String, Set<UnitMetadata>> unitsByName;
        /**
         * A unit id is present only while its download is running; downloadUnitFrom adds it, and
         * onStarted or onError removes it.
         */
        private final Map<Long, ProgressUnit> downloads;
        private final Map<Category, List<UnitMetadata>> unitsByCategory;
        /**
         * Not final because getCategories replaces it with a reordered copy.
         */
        private List<Category> categories;

        private UnitProviderImpl(UnitStore store) {
            this.store = store;
            downloads = new HashMap<Long, ProgressUnit>();
            loadedUnits = new HashMap<UnitMetadata, UnitHolder>();
            unitsById = new HashMap<Long, UnitMetadata>();
            unitsByName = new HashMap<String, Set<UnitMetadata>>();
            this.categories = new ArrayList<Category>();
            unitsByCategory = new HashMap<Category, List<UnitMetadata>>();
            // If the downloader service does not exist yet, retryTask keeps polling for it so that
            // listener registration is not lost.
            if (TrainerApplication.getDownloaderService() != null)
                DownloaderService.addListener(this);
            else
                retryTask.run();
            // Field initializers such as handler and retryTask run before this constructor body,
            // so they are already set when used above.
            reloadUnits();
        }

        /**
         * The polling interval retryTask waits between checks for the downloader service.
         */
        private int retryDelayMs = 1500;
        /**
         * The no-argument Handler binds to the Looper of the constructing thread, so initialize
         * must run on a thread that has one, typically the main thread.
         */
        private Handler handler = new Handler();
        // Registers as download listener once the downloader service is available
        private Runnable retryTask = new Runnable() {

            @Override
            public void run() {

                if (TrainerApplication.getDownloaderService() != null)
                    DownloaderService.addListener(UnitProviderImpl.this);
                else
                    handler.postDelayed(retryTask, retryDelayMs);
            }
        };

        /**
         * Rebuilds the id and category indexes from the persisted store; unitsByName is only added
         * to here, not cleared.
         */
        private synchronized void reloadUnits() {
            try {
                UnitMetadata[] units = store.getAllUnits();
                unitsById.clear();
                categories.clear();
                unitsByCategory.clear();
                for (UnitMetadata unit : units) {
                    unitsById.put(unit.unitId, unit);
                    indexUnit(unit);
                }
            } finally {
                //if getAllUnits() crashes or fails, we will add anyway the welcome unit
                List<UnitMetadata> temp = new ArrayList<UnitMetadata>();
                // The finally block runs even when getAllUnits throws, so the welcome unit still
                // ends up in unitsById while the exception keeps propagating to the caller.
                addWelcomeUnit(temp);
                for (UnitMetadata welcomeUnit : temp)
                    if (!unitsById.containsKey(welcomeUnit.unitId))
                        unitsById.put(welcomeUnit.unitId, welcomeUnit);
            }
        }


        /**
         * Parses the unit's files into a UnitHolder and caches it; ids unknown to unitsById are
         * silently ignored.
         */
        private void loadUnit(long unitId) {
            UnitMetadata unit = unitsById.get(unitId);
            if (unit != null) {
                try {
                    //Load the unit HERE!!!
                    UnitHolder loadedUnit = SentenceFileReader.read(unit);
                    // A null result is only logged, so a later getLoadedUnit call tries to parse
                    // the unit again.
                    if (loadedUnit != null) {
                        loadedUnits.put(unit, loadedUnit);
                        unitsById.put(unit.unitId, unit);
                        // Re-indexing after a successful load keeps the name and category indexes
                        // current; duplicate entries are avoided by the set and by the contains
                        // checks in indexUnit.
                        indexUnit(unit);
                    } else {
                        Logger.warning("SP_ST UnitPrvdr", "Unit " + unit.unitId + " failed to be parsed! This is OK, if it is a freshly downloaded unit. Name:" + unit.name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("SP_ST UnitPrvdr", "Failed to parse local stored unit at " + unit.resolveDirectory() + ": "
                            + e.getMessage(), e);
                    Logger.info("SP_ST UnitPrvdr", "Deleting stored files (from: " + unit.resolveDirectory() + "...");
                    // After a parse exception the unit's whole directory is removed, so hasContent
                    // should turn false and the unit has to be downloaded again before it can
                    // load.
                    AssetsDataAccess.deleteRecursive(unit.resolveDirectory());
                }
            }
        }

        /**
         * Replaces the in-memory catalogue with the given units and persists them under the
         * version string. The new id map is built in temp and only swapped in at the end.
         */
        private void storeUnits(UnitMetadata[] units, String version) {
            Map<Long, UnitMetadata> temp = new HashMap<Long, UnitMetadata>();
            categories.clear();
            unitsByCategory.clear();

            for (UnitMetadata unit : units) {
                temp.put(unit.unitId, unit);
                indexUnit(unit);
                //clean old files if exists
                String unitDir = unit.resolveDirectory();
                // Removes any previously stored thumbnail for each unit, and further down any
                // stored category image, before the new metadata is saved.
                File unitThumbnailfile = new File(unitDir, unit.thumbnailPath);
                if (unitThumbnailfile.exists())
                    unitThumbnailfile.delete();
            }

            //clean old files if exists
            for (Category category : categories) {
                File imageFile = new File(Category.getMetadataDirectory(), category.getId() + ".jpg");
                if (imageFile.exists())
                    imageFile.delete();
            }

            unitsById.clear();
            unitsById.putAll(temp);
            // Persisting comes last, so the in-memory state is already switched when saveUnits is
            // called.
            store.saveUnits(version, units);
        }

        // Moves categories whose first unit is a pronunciation unit to the end
        private List<Category> orderCategories(List<Category> unorderedList) {
            List<Category> orderedList = new ArrayList<Category>();
            List<Category> consolidatedList = new ArrayList<Category>();

            for (Category category : unorderedList) {
                if (category.getUnits().get(0).isPronunciation())
                    consolidatedList.add(category);
                else
                    orderedList.add(category);
            }
            if (consolidatedList.size() > 0)
                orderedList.addAll(consolidatedList);
            return orderedList;
        }

        /**
         * Obtains the metadata text from the training session, records it in a local file, parses
         * it as XML and replaces the catalogue with the result. A non-blank sessionId selects the
         * session's encodeUrl result; otherwise the server URL string is used.
         */
        private void fetchMetadata(String metadataVersion, String sessionId) throws LmsException, IOException, SAXException {
            String local_url = null;
			if(sessionId!=null && sessionId.trim().length()>0){
			    local_url = TrainerApplication.getTrainingSession().encodeUrl(sessionId);
            }else{
                local_url = TrainerApplication.getTrainingSession().getServerUrl();
            }
			String language = TrainerApplication.getTrainingSession().getVersion();
            // Before parsing, the session version is stored both as the startup language and under
            // the SHOP preference key.
            TrainerApplication.setStartupLanguage(language);
            TrainerApplication.getPreferenceStore().putString(CacheKey.SHOP, language);
            String metadaPath = UnitMetadata.metadataDirectory();
            String metadataText = local_url;
            String metadataFileName = metadaPath  + "UnitsMetadata.xml";
            // The text is saved unchanged; writeFile overwrites any earlier UnitsMetadata.xml and
            // only prints its own I/O errors.
            writeFile(metadataFileName, metadataText);

            List<UnitMetadata> unitsMetadata = new ArrayList<UnitMetadata>();
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                // The text is encoded as UTF-8 bytes before parsing; malformed XML raises
                // SAXException, which propagates to the caller.
                Document document = documentBuilder.parse(new ByteArrayInputStream(metadataText.getBytes("utf-8")));
                Element unitMetadataElement = document.getDocumentElement();
                //Check if we have Categories and Units
                NodeList categoryElements = unitMetadataElement.getElementsByTagName("Category");
                categories.clear();

                // If any Category element exists anywhere in the document, the categorized branch
                // is taken; otherwise all UnitMetadata elements are read as a flat list.
                if (categoryElements != null && categoryElements.getLength() > 0) { //scenario of categories
                    Logger.debug("SP_ST UnitPrvdr", "Found " + categoryElements.getLength() + " category items in server response.");

                    for (int i = 0; i < categoryElements.getLength(); i++) {

                        Element categoryElement = (Element) categoryElements.item(i);
                        String categoId_attr = categoryElement.getAttribute("id");
                        Long lId = null;
                        // An absent or empty id attribute leaves the category id null instead of
                        // failing the parse.
                        if(!TextUtils.isEmpty(categoId_attr)){
                            lId = Long.valueOf(categoryElement.getAttribute("id"));
                        }

                        Category category = new Category(lId);
                        category.setTabName(categoryElement.getAttribute("tabName"));
                        category.setDisplayName(categoryElement.getAttribute("displayName"));
                        category.setDescription(categoryElement.getAttribute("description"));
                        category.setImageURL(categoryElement.getAttribute("imageUrl"));
                        category.setImageUrlV4(categoryElement.getAttribute("imageUrlV4"));
                        category.setImageUrlV4small(categoryElement.getAttribute("imageUrlV4small"));
                        // DOM getAttribute returns an empty string for a missing attribute, so any
                        // missing numeric attribute here makes parseInt throw
                        // NumberFormatException and aborts the whole update.
                        category.setStartLevel(Integer.parseInt(categoryElement.getAttribute("startLevel")));
                        category.setEndLevel(Integer.parseInt(categoryElement.getAttribute("endLevel")));
                        category.setUnlockedUnits(Integer.parseInt(categoryElement.getAttribute("unlockedUnits")));
                        category.setFreeUnits(Integer.parseInt(categoryElement.getAttribute("freeUnits")));
                        category.setHexCategoryColor(categoryElement.getAttribute("color"));
                        // The position is the element's document order and is what
                        // getSortedCategories and getCategoriesByUnitName sort on later.
                        category.setPosition(i);
                        category.setCategoryType(Integer.parseInt(categoryElement.getAttribute("categoryType")));
                        if(!categories.contains(category))
                            categories.add(category);


                        //Reading Units List
                        NodeList unitMetadataElements = categoryElement.getElementsByTagName("UnitMetadata");
                        for (int index = 0; index < unitMetadataElements.getLength(); index++) {
                            Element currentUnitMetadataElement = (Element) unitMetadataElements.item(index);

                            long unitId = Long.parseLong(currentUnitMetadataElement.getAttribute("unitId"));
                            UnitMetadata unitMetadata = null;
                            // Units listed under several categories are merged by unitId. For
                            // example, unit 7 under categories A and B gives one UnitMetadata
                            // whose categories list is [A, B].
                            for(UnitMetadata existingUnit : unitsMetadata){
                                if(existingUnit.unitId == unitId){
                                    unitMetadata = existingUnit;
                                    break;
                                }
                            }

                            if(unitMetadata == null){
                                //add it to the list
                                unitMetadata = new UnitMetadata(currentUnitMetadataElement);
                                unitsMetadata.add(unitMetadata);
                            }

                            unitMetadata.categories.add(category);
                        }
                    }
                } else { //scenario without categories
                    NodeList unitMetadataElements = unitMetadataElement.getElementsByTagName("UnitMetadata");
                    Logger.debug("SP_ST UnitPrvdr", "Found " + unitMetadataElements.getLength() + " metadata items in server response.");
                    for (int i = 0; i < unitMetadataElements.getLength(); i++) {
                        Element unitElement = (Element) unitMetadataElements.item(i);
                        UnitMetadata unitMetadata = new UnitMetadata(unitElement);
                        Logger.debug("SP_ST UnitPrvdr", "Got unit metadata from server: id:" +
                                unitMetadata.unitId + " name:" + unitMetadata.name);
                        unitsMetadata.add(unitMetadata);
                    }
                }


                // Ids are entered here as well, although storeUnits rebuilds unitsById from the
                // same list right after.
                for(UnitMetadata meta : unitsMetadata) {
                    unitsById.put(meta.unitId, meta);
                }
                // The welcome unit is added only if its poster file exists locally; it is then
                // indexed and saved along with the server units.
                addWelcomeUnit(unitsMetadata);
                storeUnits(unitsMetadata.toArray(new UnitMetadata[0]), metadataVersion);
            } catch (ParserConfigurationException e) {
                // This should never happen.
                Logger.error("SP_ST UnitPrvdr", "Failed creating newDocumentBuilder from factory. ****SHOULD NEVER HAPPEN****", e);
            }
        }


        /**
         * The type key is lowercased with Locale.US so the result does not depend on the device
         * locale. The same unit can be indexed repeatedly without creating duplicates in any
         * collection.
         */
        private void indexUnit(UnitMetadata meta){
            String unitName = meta.unitType.toLowerCase(Locale.US);
            if (unitsByName.containsKey(unitName)) {
                unitsByName.get(unitName).add(meta);
            } else {
                Set<UnitMetadata> newSet = new HashSet<UnitMetadata>();
                newSet.add(meta);
                unitsByName.put(unitName, newSet);
            }

            //create or update category collection
            for(Category category : meta.categories){
                if(!categories.contains(category))
                    categories.add(category);

                // Per-category lists are LinkedLists that getUnitsForCategory later sorts in
                // place.
                if(unitsByCategory.containsKey(category)){
                    List<UnitMetadata> unitsList = unitsByCategory.get(category);
                    if(!unitsList.contains(meta))
                        unitsList.add(meta);
                }
                else {
                    List<UnitMetadata> unitsList = new LinkedList<UnitMetadata>();
                    unitsList.add(meta);
                    unitsByCategory.put(category, unitsList);
                }
            }
        }


        /**
         * Writing with append false replaces any earlier file content. IOException is printed to
         * stderr and never thrown, so callers cannot tell whether the write succeeded.
         */
        private void writeFile(String metadataFileName, String metadataString) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(metadataFileName, false);
                fileWriter.write(metadataString);
            } catch (IOException e) {
                System.err.println("IOException: " + e.getMessage());
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        System.err.println("IOException: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * Appends the built-in unit with id 0 only when its poster image is present in unit
         * directory 0. ignoreUnits is then called on the whole list whether or not the welcome
         * unit was added.
         */
        private void addWelcomeUnit(List<UnitMetadata> allUnits) {
            File welcomeFile = new File(UnitMetadata.unitDirectory(0), "poster_0.jpg");
            if (welcomeFile.exists()) {
                allUnits.add(new UnitMetadata(0, "Welcome", UnitMetadata.unitDirectory(0) + "poster_0.jpg",
                        "Welcome", "None", 0, true, 0, null));
            }
            TrainerApplication.getDataStore().ignoreUnits(allUnits);
        }

        @Override
        public void onProgress(long unitId, int progress) {
            // Updates only ids that are currently tracked; reports for unknown or finished
            // downloads are dropped.
            synchronized (this) {
                if (downloads.containsKey(unitId)) {
                    ProgressUnit pr = downloads.get(unitId);
                    pr.setProgress(progress);
                }
            }
        }

        @Override
        public void onStarted(long unitId) {
            // Completion path: the progress is forced to 100 and tracking ends, then any cached
            // holder is evicted so loadUnit reads the newly stored files.
            synchronized (this) {
                if (downloads.containsKey(unitId)) {
                    ProgressUnit pr = downloads.get(unitId);
                    pr.setProgress(100);
                    downloads.remove(unitId);
                }
                if (loadedUnits.containsKey(unitsById.get(unitId))) {
                    loadedUnits.remove(unitsById.get(unitId));
                }
                loadUnit(unitId);
            }
        }

        @Override
        public synchronized void onError(long unitId, Exception e) {
            if (downloads.containsKey(unitId)) {
                ProgressUnit pr = downloads.get(unitId);
                pr.onError(e);
                Logger.error("SP_ST UnitPrvdr", "Download progress: unit " + unitId + " downloading failed!");
                downloads.remove(unitId);
            }
        }

        @Override
        public void removeStoredUnits() {
            // Deletes content directories only; the metadata, the id index and any holders already
            // in loadedUnits remain in memory.
            UnitMetadata[] units = getUnitsSorted();
            for (int i = 0; i < units.length; i++) {
                UnitMetadata unit = units[i];
                if (unit.hasContent()) {
                    AssetsDataAccess.deleteRecursive(unit.resolveDirectory());
                }
            }
        }

        @Override
        public synchronized void deleteUnit(UnitMetadata unit) {
            Logger.info("SP_ST UnitPrvdr", "About to delete unit " + unit.unitId);
            // The download is cancelled before the tracking entry is removed. The metadata stays
            // in unitsById, so the unit can still be listed and downloaded again.
            TrainerApplication.getDownloaderService().cancelDownload(unit.unitId);
            downloads.remove(unit.unitId);
            loadedUnits.remove(unit);
            if (unit.hasContent()) {
                AssetsDataAccess.deleteRecursive(unit.resolveDirectory());
            }
        }

        @Override
        public void downloadStrings(long langId, String langName, Runnable afterFunc) {
            Logger.info("SP_ST UnitPrvdr", "Downloading strings for unit: " + langId);
            // The task gets a maximum of five retries and receives afterFunc along with the
            // language id and name.
            StringsDownloadTask dnTask = new StringsDownloadTask(langId, langName, afterFunc);
            dnTask.setMaxRetries(5);
            dnTask.execute();
        }

        @Override
        public synchronized void downloadUnit(long unitId) {
            // Downloads from the start by using offset 0 and passes the data folder as the third
            // argument.
            downloadUnitFrom(unitId, 0, TrainerApplication.getAppConfig().getDataFolder());
        }

        @Override
        public synchronized void downloadUnitFrom(final long unitId, final long from, String sessionId) {
            UnitMetadata metadata = unitsById.get(unitId);
            // Returns early if the unit is already being downloaded or its content is already
            // loaded, so repeated calls do not start a second download.
            if (downloads.containsKey(unitId))
                return;
            if (loadedUnits.containsKey(metadata)) {
                return;
            }
            ProgressUnit progress = new ProgressUnit(metadata);
            // The ProgressUnit is registered before the thread starts, so isDownloading reports
            // true immediately.
            downloads.put(metadata.unitId, progress);
            final UnitMetadata m = metadata;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The worker thread prepares its own Looper before calling the downloader
                        // service.
                        Looper.prepare();
                        TrainerApplication.getDownloaderService().requestDownload(m.unitId, from, TrainerApplication.getAppConfig().getDataFolder());
                    } catch (Exception e) {
                        // Failures on the worker thread go through the synchronized onError, which
                        // clears the tracking entry again.
                        onError(unitId, e);
                    }
                }
            }.start();
        }

        @Override
        public void downloadUnitNames(String langName, Runnable afterFunc) {
            Logger.info("SP_ST UnitPrvdr", "Downloading Unit Names for " + langName);
            // Uses the same five-retry limit as downloadStrings, with the language name and
            // afterFunc as inputs.
            UnitNamesDownloadTask dnTask = new UnitNamesDownloadTask(langName, afterFunc);
            dnTask.setMaxRetries(5);
            dnTask.execute();
        }

        @Override
        public List<UnitMetadata> getUnitsForCategory(Category category) {
            List<UnitMetadata> units = unitsByCategory.get(category);
            if (units != null) {
                // Sorts the shared list in place by ascending sortValue and returns it rather than
                // a copy, so changes made by the caller affect the index. A category that has no
                // units gives null.
                Collections.sort(units, new Comparator<UnitMetadata>() {
                    @Override
                    public int compare(UnitMetadata m1, UnitMetadata m2) {
                        return m1.sortValue - m2.sortValue;
                    }
                });
            }
            return units;
        }

        @Override
        public List<Category> getCategories() {
            // Stores the reordered list back into categories, so the pronunciation-last order
            // persists until the list is rebuilt or resorted.
            categories = orderCategories(categories);
            return categories;
        }

        @Override
        public List<Category> getCategoriesByUnitName(String unitName) {

           List<Category> result = new LinkedList<Category>();

            // Every entry in categories is expected to have a list in unitsByCategory, because
            // indexUnit adds both together. The unitType match is case-sensitive, unlike the
            // lowercased unitsByName keys.
            for(Category category : categories){
                List<UnitMetadata> units = unitsByCategory.get(category);
                for(UnitMetadata meta : units){
                    if(meta.unitType.equals(unitName) && !result.contains(category)){
                        result.add(category);
                    }
                }
            }

            // The result is ordered by ascending category position.
            Collections.sort(result, new Comparator<Category>() {
                @Override
                public int compare(Category c1, Category c2) {
                if(c1.getPosition() > c2.getPosition())
                    return 1;
                else if(c1.getPosition() < c2.getPosition())
                    return -1;
                else
                    return 0;
                }
            });
            return result;
        }

        @Override
        public List<Category> getCategoriesByIds(Long... categoryIds) {

            List<Category> result = new ArrayList<Category>();
            // Ids that do not match any category are skipped, so the result can be shorter than
            // the arguments.
            for(Long id : categoryIds) {
                Category category = this.getCategory(id);
                if (category != null)
                    result.add(category);
            }
            return result;
        }

        @Override
        public List<Category> getSortedCategories() {
            // Sorts the shared categories list in place by position and undoes the
            // pronunciation-last order that getCategories applied.
            Collections.sort(categories, new Comparator<Category>() {
                @Override
                public int compare(Category c1, Category c2) {
                if(c1.getPosition() > c2.getPosition())
                    return 1;
                else if(c1.getPosition() < c2.getPosition())
                    return -1;
                else
                    return 0;
                }
            });
            return categories;
        }

        @Override
        public Category getCategory(long categoryId) {

            // Linear search; the first category whose id matches wins, and null means no match.
            for(Category category : categories) {
                if(category.getId() == categoryId)
                    return category;
            }
            return null;
        }

        @Override
        public synchronized UnitMetadata getUnit(long unitId) {
            return unitsById.get(unitId);
        }

        @Override
        public synchronized boolean isDownloading(long unitId) {
            return downloads.containsKey(unitId);
        }

        @Override
        public void onMetadataChanged(String metadataVersion) throws LmsException, IOException, SAXException {
            updateMetadata(metadataVersion, null);
        }


        @Override
        public void updateMetadata(String metadataVersion, String sessionId) throws LmsException, IOException, SAXException {
            if (metadataVersion == null){
                return;
            }
            // Metadata is fetched only when the stored locale string differs from the announced
            // version; equal versions make this a no-op.
            String currentVersion = store.getCurrentLocale();

            Logger.debug("SP_ST UnitPrvdr", "Got notification about Metadata version: " + metadataVersion + ", while I have " + currentVersion + " sessionId: " + sessionId);

            if (!currentVersion.equals(metadataVersion)) {
                Logger.info("SP_ST UnitPrvdr", "New metadata is available in the server (version " + metadataVersion + "). Asking for URL...");
                fetchMetadata(metadataVersion, sessionId);
            }
        }

        @Override
        public synchronized UnitHolder getLoadedUnit(long unitId) {
            UnitMetadata unit = unitsById.get(unitId);
            // Content is read lazily: a unit whose files exist but have not been parsed yet is
            // loaded on first access. If loading fails, the result is null.
            if (unit == null) {
                return null;
            } else if (unit.hasContent() && !loadedUnits.containsKey(unit)) {
                //We delay loading of older units
                Logger.debug("SP_ST UnitPrvdr", "Lazy reading unit " + unit.unitId + " data from " + unit.resolveDirectory());
                loadUnit(unitId);
            }
            return loadedUnits.get(unit);
        }


        /**
         * Returns a snapshot array built from unitsById. Free units come first; within each group,
         * units are ordered by levelValue and then by sortValue. For example, free level 2 comes
         * before paid level 1, and two units of level 3 are ordered by sortValue.
         */
        public synchronized UnitMetadata[] getUnitsSorted() {
            ArrayList<UnitMetadata> temp = new ArrayList<UnitMetadata>(unitsById.values());

            Collections.sort(temp, new Comparator<UnitMetadata>() {
                @Override
                public int compare(UnitMetadata lhs, UnitMetadata rhs) {
                    if (lhs.unitId == rhs.unitId)
                        return 0;

                    if(lhs.free && !rhs.free)
                        return -1;
                    else if(!lhs.free && rhs.free)
                        return 1;
                    else if(lhs.levelValue - (rhs.levelValue) == 0)
                        return lhs.sortValue - rhs.sortValue;
                    else
                        return lhs.levelValue - rhs.levelValue;
                }
            });

            Logger.debug("SP_ST UnitPrvdr", "Have " + temp.size() + " units to return.");
            return temp.toArray(new UnitMetadata[0]);
        }
    }

}
