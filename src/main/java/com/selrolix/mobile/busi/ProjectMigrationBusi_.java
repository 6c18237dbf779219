/*
 * Keeps one shared ProjectMigrationBusi on the application context and fills its repository field
 * from that repository's shared instance.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.repository.ProjectMigrationRepository_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectMigrationBusi_
    extends ProjectMigrationBusi {

  private static ProjectMigrationBusi_ instance_;
  private Context context_;

  private ProjectMigrationBusi_(Context context) {
    context_ = context;
  }

  /**
   * Builds the instance on the first call only, and later contexts are ignored. The view notifier
   * is cleared while the instance is built and restored afterwards, and the repository field is
   * filled before the instance is returned.
   */
  public static ProjectMigrationBusi_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ProjectMigrationBusi_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    mProjectMigrationRepository = ProjectMigrationRepository_.getInstance_(context_);
  }
}
