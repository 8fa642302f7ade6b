/*
 * An Integer-valued Channel subclass that holds a list of ChannelCommand entries. Each lookup
 * scans that list in order and returns the first command whose name, value or code matches, or
 * null if none does.
 */
package com.mivolin.imcontrollers.model.channels;

import com.mivolin.imcontrollers.model.channels.commands.ChannelCommand;

import java.util.ArrayList;

public abstract class PseudoAnalog extends Channel<Integer>
{
    /**
     * Starts empty, so every lookup returns null until commands are set.
     */
    protected ArrayList<ChannelCommand> commands = new ArrayList<>();
    public PseudoAnalog()
    {
    }

    public ArrayList<ChannelCommand> getCommands()
    {
        return commands;
    }

    /**
     * Stores the given list itself, not a copy, so the caller's later changes are seen by the
     * lookups; a null list makes the lookups throw.
     */
    public void setCommands(ArrayList<ChannelCommand> commands)
    {
        this.commands = commands;
    }

    /**
     * The command's name is compared with equals, so a null commandName never matches.
     */
    public ChannelCommand getCommandByName( String commandName )
    {
        for( ChannelCommand curCommand : commands )
        {
            String curCommandName = curCommand.getName();
            if ( curCommandName.equals(commandName))
            {
                return curCommand;
            }
        }
        return null;
    }

    public ChannelCommand getCommandByValue( int commandValue )
    {
        for( ChannelCommand curCommand : commands )
        {
            int curCommandValue = curCommand.getValue();
            if ( curCommandValue == commandValue )
            {
                return curCommand;
            }
        }
        return null;
    }

    public ChannelCommand getCommandByCode( int commandCode )
    {
        for( ChannelCommand curCommand : commands )
        {
            int curCommandCode = curCommand.getCode();
            if ( curCommandCode == commandCode )
            {
                return curCommand;
            }
        }
        return null;
    }

}
