/*
 * Static queries over collections of controller tasks: find a task by command code, packet id and
 * controller identifier, test for duplicates, filter or collect tasks, and classify command codes.
 * Matching uses the command code and ControllerIdentifier.equals, and some lookups also accept a
 * task whose identifier is broadcast. Methods returning a task give the first match in iteration
 * order or null, and none of them modify the collection passed in.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControllerTaskHelper {

    /**
     * Matches on command code only, for any controller; iterating a CopyOnWriteArrayList walks a
     * snapshot, so concurrent additions don't disturb the loop.
     */
    public static boolean isTaskTypeInQueue(CopyOnWriteArrayList<ControllerTask> queue, byte commandCode){
        for(ControllerTask controllerTask : queue){
            byte code = controllerTask.getCommandCode();
            if(code == commandCode){
                return true;
            }
        }
        return false;
    }

    public static ControllerTask getTaskTypeFromQueueByCommandCode(CopyOnWriteArrayList<ControllerTask> queue, byte commandCode, ControllerIdentifier controllerIdentifier){
        for(ControllerTask controllerTask : queue){
            byte code = controllerTask.getCommandCode();
            if(code == commandCode){
                // A broadcast task matches any requested identifier, so an earlier broadcast task
                // wins over a later task addressed to that controller.
                if(controllerTask.getControllerIdentifier().equals(controllerIdentifier) || controllerTask.getControllerIdentifier().isBroadcast())
                    return controllerTask;
            }
        }
        return null;
    }

    /**
     * Unlike getTaskTypeFromQueueByCommandCode, broadcast tasks don't count here; the identifier
     * must be equal.
     */
    public static boolean isTaskTypeOfControllerInQueue(CopyOnWriteArrayList<ControllerTask> queue, ControllerTask task){
        byte code = task.getCommandCode();
        ControllerIdentifier controllerId = task.getControllerIdentifier();
        for(ControllerTask controllerTask : queue){
            if(controllerTask.getCommandCode() == code && controllerTask.getControllerIdentifier().equals(controllerId))
                return true;
        }
        return false;
    }

    public static ControllerTask getFirstTaskOfController(Collection<ControllerTask> tasks, Controller controller){
        for(ControllerTask task : tasks){
            if(task.getControllerIdentifier().equals(controller.getIdentifier())){
                return task;
            }
        }
        return null;
    }

    public static boolean isTimeForNextAttemptSending(ControllerTask task) {
        long currentTime = System.currentTimeMillis();
        // Due only when strictly later than the last send plus the resend timeout, 1500 ms in the
        // base class; a never-sent task has lastSentTime 0 and so is due at once.
        if(currentTime > (task.getLastSentTime() + task.getResendTimeout())) return true;
        return false;
    }

    public static ControllerTask getTaskByPacketIdAndControllerIdentifier(Collection<ControllerTask> queue, int udpPacketId, ControllerIdentifier controllerIdentifier, int commandCode) {
        for(ControllerTask senderData : queue){
            if(senderData.getUdpPacketId() == udpPacketId
                    && senderData.getCommandCode() == commandCode
                    && senderData.getControllerIdentifier().equals(controllerIdentifier))
                return senderData;
        }
        // This second pass runs only when no exact match was found, so a task addressed to the
        // controller wins over a broadcast task with the same id and code even if the broadcast
        // task comes first.
        for(ControllerTask senderData : queue){
            if(senderData.getUdpPacketId() == udpPacketId
                    && senderData.getCommandCode() == commandCode
                    && senderData.getControllerIdentifier().isBroadcast())
                return senderData;
        }
        return null;
    }

    public static boolean isTaskSameTypeOfController(Collection<ControllerTask> queue, ControllerIdentifier controllerIdentifier, byte commandId) {
        for(ControllerTask senderData : queue){
            if((senderData.getCommandCode() == commandId)
                    && (senderData.getControllerIdentifier().equals(controllerIdentifier))){
                return true;
            }
        }
        return false;
    }

    public static boolean isSameTask(Collection<ControllerTask> tasks, ControllerTask task) {
        int udpPacketId = task.getUdpPacketId();
        ControllerIdentifier id = task.getControllerIdentifier();
        byte commandCode = task.getCommandCode();

        for (ControllerTask controllerTaskIn : tasks){
            // Tasks count as the same only with equal command code, packet id and identifier; two
            // tasks built alike but given different packet ids don't match.
            if(controllerTaskIn.getCommandCode() != commandCode ) continue;
            if(controllerTaskIn.getUdpPacketId() != udpPacketId) continue;
            if(controllerTaskIn.getControllerIdentifier().equals(id)) return true;
        }
        return false;
    }

    public static Set<ControllerTask> getBroadcastTask(Collection<ControllerTask> tasks) {
        // A HashSet, so queue order isn't kept in the result.
        Set<ControllerTask> controllerTasks = new HashSet<>();
        for (ControllerTask task: tasks){
            if(task.getControllerIdentifier().isBroadcast())
                controllerTasks.add(task);
        }
        return controllerTasks;
    }

    public static boolean isTaskOfControllers(ControllerTask task, Collection<Controller> controllers) {
        for(Controller controller : controllers){
            // Compares the task's identifier with controller.getUid() through
            // ControllerIdentifier.equals, while getFirstTaskOfController compares with
            // getIdentifier().
            if(task.getControllerIdentifier().equals(controller.getUid())){
                    return true;
            }
        }
        return false;
    }

    public static boolean isDirectTask(ControllerTask task) {
        if(task == null) return false;
        byte commandCode = task.commandCode;
        // -8 is the code BlockEntitiesTask sets; a null task gives false.
        return ((commandCode == (byte) -22)
                || (commandCode == (byte) -23)
                || (commandCode == (byte) -8));
    }

    public static LinkedHashSet<ControllerTask> removeTaskOfControllerByCode(Collection<ControllerTask> queue, ControllerIdentifier controllerIdentifier, byte code) {
        // Builds a new ordered set without the matching tasks and leaves the input unchanged.
        LinkedHashSet<ControllerTask> result = new LinkedHashSet<>();
        for(ControllerTask task : queue){
            if(task.getCommandCode() == code && (task.controllerIdentifier.equals(controllerIdentifier)))
                continue;
            result.add(task);
        }
        return result;
    }

    public static boolean isFragmentTask(byte commandCode) {
        return commandCode == (byte) -27
                || commandCode == (byte) -25;
    }

    public static boolean needHandleThisTaskBeforeHandleNextTask(byte commandCode){
        // -19 is the code ExportAnswerTask sets.
        return commandCode == (byte) -22
                || commandCode == (byte) -19
                || commandCode == (byte) -20
                || commandCode == (byte) -23;
    }
}
