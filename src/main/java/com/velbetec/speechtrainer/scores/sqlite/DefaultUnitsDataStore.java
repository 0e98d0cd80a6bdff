/*
 * Declares no members beyond a constructor that hands the database helper to BaseDao, while also
 * implementing UserRole.
 */
package com.velbetec.speechtrainer.scores.sqlite;

import com.velbetec.speechtrainer.user.api.UserRole;
import com.velbetec.speechtrainer.data.cache.db.BaseDao;
import com.velbetec.speechtrainer.storage.db.DatabaseHelper;

public class DefaultUnitsDataStore extends BaseDao implements UserRole {

    public DefaultUnitsDataStore(DatabaseHelper helper) {
        super(helper);
    }
}
