/*
 * Keeps and applies a user-defined display order for the controllers of a system. The convert
 * methods turn an order into a string of ids, each followed by "_", and parse such strings back;
 * PreferencesHelper stores and loads the order. getSortedControllersOfSystem and its IdInDb
 * variant first save a default order by id in system when none is stored. They then place
 * controllers in the stored order and append the rest. addControllersToSequenceIfNecessary
 * rewrites the stored order so it keeps only controllers of the system and adds new ones at the
 * end.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class ControllersSequenceHelper {
   private static final String TAG = "1m_cControllersSequenceHelper";
   private static final String TAG_LOG = "cControllersSequenceHelper ";
   /**
    * Every id written by convertToString ends with this divider, and the parsers only accept ids
    * that are followed by it.
    */
   private static final String DIVIDER = "_";

   /**
    * Appends the string form of each non-null uid plus "_", so two uids give "a_b_" with a
    * trailing divider. Null entries are skipped, and an empty collection gives "".
    */
   public static String convertToString(Collection<ControllerUid> controllers) {
      String sequence = "";

      for (ControllerUid controllerUid: controllers) {
         if (controllerUid != null) {
            sequence += controllerUid;
            sequence += DIVIDER;
         }
      }

      return sequence;
   }

   public static LinkedHashSet<Integer> convertToIdsInDb(String controllersSequence) {
      LinkedHashSet<Integer> controllersIdsInDb = new LinkedHashSet<>();
      String restOfSequence = controllersSequence;
      String controllerIdString;
      int number;
      int indexOfDivider;

      indexOfDivider = restOfSequence.indexOf(DIVIDER);
      // The loop stops at a divider at position 0 or when no divider is left. Example: "12_34_"
      // gives 12 then 34; "12_34" gives only 12, because the last id has no divider after it;
      // "_12_" gives nothing, because the divider comes first.
      while (indexOfDivider > 0) {
         controllerIdString = restOfSequence.substring(0, indexOfDivider);

         try {
            number = Integer.parseInt(controllerIdString);
            // A token that is not a number is logged and skipped while parsing continues. A
            // repeated id keeps its first position because the set ignores duplicates.
            controllersIdsInDb.add(number);
         }
         catch (Exception e) {
            MivoLinLogWriter.getInstance()
               .addLog(TAG_LOG + "convertToIdsInDb() controllersSequence = " + controllersSequence +
                       ", Exception = " + e);
         }

         restOfSequence = restOfSequence.substring(indexOfDivider + 1);
         indexOfDivider = restOfSequence.indexOf(DIVIDER);
      }

      return controllersIdsInDb;
   }

   /**
    * Parses the same way as convertToIdsInDb, but decodes each token from hex into a
    * ControllerUid.
    */
   public static LinkedHashSet<ControllerUid> convertToUids(String controllersSequence) {
      LinkedHashSet<ControllerUid> controllerUids = new LinkedHashSet<>();
      String restOfSequence = controllersSequence;
      String controllerUidString;
      ControllerUid controllerUid;
      int indexOfDivider;

      indexOfDivider = restOfSequence.indexOf(DIVIDER);
      try {
         while (indexOfDivider > 0) {
            controllerUidString = restOfSequence.substring(0, indexOfDivider);

            try {
               // A token that fails to decode is logged and skipped, and parsing continues with
               // the next token.
               byte[] uidHex = Converter.getByteArrayFromHexString(controllerUidString);
               controllerUid = new ControllerUid(uidHex);
               controllerUids.add(controllerUid);
            } catch (Exception e) {
               MivoLinLogWriter.getInstance()
                       .addLog(TAG_LOG + "convertToIdsInDb() controllersSequence = " + controllersSequence +
                               ", Exception = " + e);
            }

            restOfSequence = restOfSequence.substring(indexOfDivider + 1);
            indexOfDivider = restOfSequence.indexOf(DIVIDER);
         }
      } catch (Exception e) {
         MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertToUids() Exception = " + e);
         // An exception that escapes the per-token handling discards everything parsed so far, so
         // the caller gets an empty set rather than a partial order.
         controllerUids = new LinkedHashSet<>();
      }

      return controllerUids;
   }

   /**
    * Orders controllers by the uid sequence: each uid found among the remaining controllers moves
    * its controller to the result in sequence order, and controllers not named in the sequence
    * follow. Example: controllers A, B, C and a sequence of uid of C, an unknown uid, uid of A
    * give C, A, then B.
    */
   private static LinkedHashSet<Controller> sortControllersBySequence(Collection<Controller> controllers,
                                                                      LinkedHashSet<ControllerUid> sequence) {
      LinkedHashSet<Controller> sortedControllers = new LinkedHashSet<>();
      // Working on a HashSet copy leaves the caller's collection intact and stops a controller
      // from being picked twice. The leftovers appended at the end come out in HashSet order,
      // which does not follow insertion order.
      Collection<Controller> controllersSource = new HashSet<>(controllers);

      Controller controllerWithUidOfSequence;

      for (ControllerUid controllerUidFromSequence: sequence) {
         if (controllerUidFromSequence == null) {
            continue;
         }

         controllerWithUidOfSequence =
            ControllersHelper.getControllerByUid(controllersSource, controllerUidFromSequence);
         if (controllerWithUidOfSequence == null) {
            continue;
         }

         sortedControllers.add(controllerWithUidOfSequence);
         controllersSource.remove(controllerWithUidOfSequence);
      }

      sortedControllers.addAll(controllersSource);

      return sortedControllers;
   }

   /**
    * Same ordering as the uid variant, but matches controllers by database id instead.
    */
   private static LinkedHashSet<Controller> sortControllersBySequence_IdInDb(Collection<Controller> controllers,
                                                                              LinkedHashSet<Integer> sequence) {
      LinkedHashSet<Controller> sortedControllers = new LinkedHashSet<>();
      Collection<Controller> controllersSource = new HashSet<>(controllers);

      Controller controllerWithidInDbOfSequence;

      for (Integer controllerIdInDbFromSequence: sequence) {
         if (controllerIdInDbFromSequence == null) {
            continue;
         }

         controllerWithidInDbOfSequence =
                 ControllersHelper.getControllerByIdInDb
                         (controllersSource, controllerIdInDbFromSequence);
         if (controllerWithidInDbOfSequence == null) {
            continue;
         }

         sortedControllers.add(controllerWithidInDbOfSequence);
         controllersSource.remove(controllerWithidInDbOfSequence);
      }

      sortedControllers.addAll(controllersSource);

      return sortedControllers;
   }

   /**
    * Delegates to CollectionHelper.swap on the list in place; the stored order is not updated
    * here.
    */
   public static void swapControllers(ArrayList<Controller> controllers, int posOne, int posTwo) {
      CollectionHelper.swap(controllers, posOne, posTwo);
   }

   /**
    * Takes the system's controllers from ControllersManager and orders them by the stored uid
    * sequence.
    */
   public static ArrayList<Controller> getSortedControllersOfSystem(String systemId) {
      LinkedHashSet<Controller> controllersOfSystem =
         ControllersManager.getInstance().getControllersOfSystem(systemId);
      LinkedHashSet<ControllerUid> controllersSequence;

      // if the stored controllers sequence is empty,
      // save a default sequence sorted by id in system
      controllersSequence = PreferencesHelper.getControllersSequence(systemId);
      if (controllersSequence.size() == 0) {
         LinkedHashSet<Controller> controllersSortedByIdInSystem =
            ControllersSystemsManager.getInstance().
                    getControllersOfSystem_WithoutAddingToSystem_SortedByIdInSystem(systemId);
         PreferencesHelper.saveControllersSequence(systemId, controllersSortedByIdInSystem);

         // Reloads the order from preferences after saving, so the sort uses the saved sequence in
         // its stored form.
         controllersSequence = PreferencesHelper.getControllersSequence(systemId);
      }

      LinkedHashSet<Controller> sortedControllersOfSystem =
         sortControllersBySequence(controllersOfSystem, controllersSequence);

      ArrayList<Controller> sortedControllersOfSystemAsArrayList =
         CollectionHelper.getLinkedHashSetOfControllersAsArrayList(sortedControllersOfSystem);

      return sortedControllersOfSystemAsArrayList;
   }

   /**
    * Unlike the uid variant, the controllers to sort come from the caller; only the sequence is
    * read from preferences.
    */
   public static ArrayList<Controller> getSortedControllersOfSystem_IdInDb
           (Collection<Controller> controllersOfSystem, String systemId) {
      LinkedHashSet<Integer> controllersSequence;

      // if the stored controllers sequence is empty,
      // save a default sequence sorted by id in system
      controllersSequence = PreferencesHelper.getControllersSequence_IdInDb(systemId);
      if (controllersSequence.size() == 0) {
         LinkedHashSet<Controller> controllersSortedByIdInSystem =
                 ControllersSystemsManager.getInstance().
                 getControllersOfSystem_WithoutAddingToSystem_SortedByIdInSystem(systemId);
         // The default order is saved with the same method as in the uid variant and then read
         // back as database ids.
         PreferencesHelper.saveControllersSequence(systemId, controllersSortedByIdInSystem);

         controllersSequence = PreferencesHelper.getControllersSequence_IdInDb(systemId);
      }

      LinkedHashSet<Controller> sortedControllersOfSystem =
              sortControllersBySequence_IdInDb(controllersOfSystem, controllersSequence);

      ArrayList<Controller> sortedControllersOfSystemAsArrayList =
              CollectionHelper.getLinkedHashSetOfControllersAsArrayList(sortedControllersOfSystem);

      return sortedControllersOfSystemAsArrayList;
   }

   /**
    * Saves on every call. Controllers already in the stored order keep their positions,
    * controllers missing from it are appended, and uids with no matching controller in the system
    * are dropped. Example: a stored B, X, A with controllers A, B, C gives B, A, C.
    */
   public static void addControllersToSequenceIfNecessary(String systemId) {
      LinkedHashSet<Controller> controllersOfSystem =
              ControllersManager.getInstance().getControllersOfSystem(systemId);
      LinkedHashSet<ControllerUid> controllersSequenceAtPrefs =
              PreferencesHelper.getControllersSequence(systemId);

      LinkedHashSet<Controller> controllersPresentInSequence =
         getControllersPresentAtSequence(controllersOfSystem, controllersSequenceAtPrefs);
      LinkedHashSet<Controller> controllersAbsentInSequence =
         getControllersAbsentAtSequence(controllersOfSystem, controllersSequenceAtPrefs);

      LinkedHashSet<Controller> normalizedSequence =
         new LinkedHashSet<Controller>(controllersPresentInSequence);
      normalizedSequence.addAll(controllersAbsentInSequence);

      PreferencesHelper.saveControllersSequence(systemId, normalizedSequence);
   }

   /**
    * Starts from all controllers in their given order and removes each one whose uid appears in
    * the sequence, leaving the ones that still need a place.
    */
   private static LinkedHashSet<Controller> getControllersAbsentAtSequence(Collection<Controller> controllersOfSystem,
                                                                           LinkedHashSet<ControllerUid> controllersSequence) {
      LinkedHashSet<Controller> controllersAbsentAtSequence =
         new LinkedHashSet<>(controllersOfSystem);

      Controller controllerAbsentAtSequence;

      for (ControllerUid controllerUidAtSequence: controllersSequence) {
         if (controllerUidAtSequence == null) {
            continue;
         }

         controllerAbsentAtSequence =
            ControllersHelper.getControllerByUid(controllersOfSystem, controllerUidAtSequence);
         if (controllerAbsentAtSequence == null) {
            continue;
         }

         controllersAbsentAtSequence.remove(controllerAbsentAtSequence);
      }

      return controllersAbsentAtSequence;
   }

   /**
    * Returns the controllers named in the sequence, in sequence order; uids with no matching
    * controller are skipped.
    */
   private static LinkedHashSet<Controller> getControllersPresentAtSequence(Collection<Controller> controllers,
                                                                            LinkedHashSet<ControllerUid> controllersSequence) {
      LinkedHashSet<Controller> controllersPresentAtSequence = new LinkedHashSet<>();

      Controller controllerPresentAtSequence;

      for (ControllerUid controllerUidAtSequence: controllersSequence) {
         if (controllerUidAtSequence == null) {
            continue;
         }

         controllerPresentAtSequence =
            ControllersHelper.getControllerByUid(controllers, controllerUidAtSequence);
         if (controllerPresentAtSequence == null) {
            continue;
         }

         controllersPresentAtSequence.add(controllerPresentAtSequence);
      }

      return controllersPresentAtSequence;
   }
}
