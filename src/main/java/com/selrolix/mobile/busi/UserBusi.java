package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.data.User;
import com.selrolix.mobile.repository.UserRepository;

import java.util.List;

/**
 * The user who signed in on this device, kept so the next sign-in asks only for the password.
 */
public class UserBusi {
    private final UserRepository mUserRepository;

    public UserBusi(Context context) {
        mUserRepository = new UserRepository(context);
    }

    public User getUser() {
        List<User> users = mUserRepository.getAll();
        return users.isEmpty() ? null : users.get(0);
    }

    public void saveUser(User user) {
        mUserRepository.put(user);
    }
}
