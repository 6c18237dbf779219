/*
 * Reads User rows through the shared entity repository; getAll returns every stored user with no
 * filter or ordering.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.User;

import java.util.List;

public class UserRepository extends EntityRepository<User> {
    public UserRepository(Context context) {
        super(context, User.class);
    }

    public List<User> getAll() {
        return query().query().list();
    }
}
