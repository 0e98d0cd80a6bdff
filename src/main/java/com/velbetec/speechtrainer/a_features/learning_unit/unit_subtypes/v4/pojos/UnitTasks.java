/*
 * Maps a Tasks XML root to a list of task headers and loads each task's full definition on demand.
 * The two-argument lookup finds the header by id, reads the referenced XML file under the unit's
 * directory, normalizes it and caches it. The one-argument lookup only reads that cache, so it
 * returns null for any task not yet loaded that way.
 */
package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Root(name = "Tasks")
public class UnitTasks {

	@ElementList(entry = "Task", name = "Task", inline = true)
	private List<PreActivityTask> mTasks;

    private Map<Integer, ActivityTask> mActivityTasks;

    public ActivityTask getActivityTask(int taskId) {
        return mActivityTasks != null ? mActivityTasks.get(taskId) : null;
    }

    public ActivityTask getActivityTask(UnitMetadata unitMetadata, int taskId) {
        if (mActivityTasks != null && mActivityTasks.containsKey(taskId)) {
            return mActivityTasks.get(taskId);
        } else {
            if (mActivityTasks == null) {
                mActivityTasks = new HashMap<>();
            }
            PreActivityTask preActivityTask = null;
            // A linear scan over the header list, which deserialization must already have filled.
            // The first header with a matching id wins.
            for (PreActivityTask task : mTasks) {
                if (task.getId() == taskId) {
                    preActivityTask = task;
                    break;
                }
            }
            if (preActivityTask != null) {
                // The unit directory and the header's relative location are joined by plain
                // concatenation, with no separator added.
                String fileName = unitMetadata.resolveDirectory() + preActivityTask.getXmlDefinitionLocation();
                try {
                    ActivityTask activityTask = new Persister().read(ActivityTask.class, new File(fileName));
                    activityTask.normalizeActivityTask();
                    // The task is cached under the id it reports itself, so a later cache hit
                    // needs that id to equal the requested taskId.
                    mActivityTasks.put(activityTask.getId(), activityTask);
                    return activityTask;
                } catch (Exception e) {
                    // A read or normalize failure is printed and falls through to null. Nothing is
                    // cached, so the next call tries the file again.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

	public List<PreActivityTask> getPreActivityTasks() {
		return mTasks;
	}
}
