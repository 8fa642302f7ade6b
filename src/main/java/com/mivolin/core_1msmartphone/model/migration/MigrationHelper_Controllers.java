/*
 * Assigns identifiers to stored controllers that lack one. For each controller whose identifier is
 * undefined, it asks the systems manager for that controller's system key and builds an identifier
 * for that system. It then writes the controller back to the database and reloads the controllers
 * manager from the database. Database failures and reload failures are both reported as the
 * controller-step code, the one code Migrater answers by restoring its snapshot.
 */
package com.mivolin.core_1msmartphone.model.migration;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;

class MigrationHelper_Controllers {

  private static final String TAG = "1m_cMigratinoHelper_Controllers";
  private static final String TAG_LOG = "cMigratinoHelper_Controllers ";

  /**
   * A null collection counts as nothing to migrate. Otherwise this returns true at the first
   * controller whose identifier is undefined.
   */
  static boolean needMigrateToControllerIdentifiers(Collection<Controller> controllers) {
    if (controllers == null) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needMigrateToControllerIdentifiers() RETURN, controllers == NULL");
      return false;
    }

    for (Controller controller : controllers) {
      if (controller.getIdentifier().isUndefined()) {
        return true;
      }
    }

    return false;
  }

  static void migrateToControllersIdentifierIfNecessary(Collection<Controller> controllers) throws MigrationException_ToControllerIdentifier {
    if (controllers == null) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersIdentifierIfNecessary() RETURN, controllers == NULL");
      return;
    }

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersIdentifierIfNecessary() controllers.size = " + controllers.size());

    // Controllers that already have an identifier are left untouched, so a rerun after a partial
    // run handles only the rest.
    for (Controller controller : controllers) {
      if (controller.getIdentifier().isUndefined()) {
        createIdentifierForController(controller);
      }
    }
  }

  private static void createIdentifierForController(Controller controller) throws MigrationException_ToControllerIdentifier {
    if (controller == null) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createIdentifierForController() RETURN, controller == NULL");
      return;
    }

    String keyOfSystemOfController = ControllersSystemsManager.getInstance()
      .getSystemKeyForControllerWithoutIdentifier(controller);

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createIdentifierForController() mac = " + controller.getMAC() +
      ", keyOfSystemOfController = " + keyOfSystemOfController);

    // An empty key skips this controller without error and leaves its identifier undefined; the
    // loop then moves on to the next controller.
    if (keyOfSystemOfController.equals("")) {
      return;
    }

    // The identifier is set on the in-memory object first, then the database row is replaced, then
    // the manager reloads from the database. The reload runs once for each migrated controller.
    controller.setIdentifier(ControllersSystemsManager.getInstance()
      .createControllerIdentifierForControllerOfSystem(keyOfSystemOfController));
    replaceInDbControllerWithoutIdentifierByControllerWithIdentifier(controller);
    try {
      ControllersManager.getInstance().updateControllersFromDb();
    } catch (Exception ex) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createIdentifierForController() Exception = " + ex);
      // Any reload failure becomes code 1, and the original exception survives only in the log.
      throw new MigrationException_ToControllerIdentifier(MigrationHelper.CODE_CONTROLLERS_IDENTIFIERS);
    }
  }

  private static void replaceInDbControllerWithoutIdentifierByControllerWithIdentifier(Controller controller) throws MigrationException_ToControllerIdentifier {
    try {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceInDbControllerWithoutIdentifierByControllerWithIdentifier() mac = " + controller.getMAC());
      ControllersDbManager.getInstance().replaceControllerWithoutIdentifierByControllerWithIdentifier(controller);
    } catch (Exception ex) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerWithoutIdentifierByControllerWithIdentifier() Exception = " + ex);
      throw new MigrationException_ToControllerIdentifier(MigrationHelper.CODE_CONTROLLERS_IDENTIFIERS);
    }
  }
}
