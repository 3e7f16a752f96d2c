// Stand-in for JDA 3's JDABuilder: logs in to the guild that JDA stands in for, with no network.
package net.dv8tion.jda.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.login.LoginException;

import net.dv8tion.jda.core.hooks.ListenerAdapter;

public class JDABuilder
{
    private Object[] listeners = {};

    public JDABuilder(AccountType accountType)
    {
    }

    public JDABuilder setToken(String token)
    {
        // The token is ignored in this stub, unlike JDA, whose login fails on an invalid token.
        return this;
    }

    public JDABuilder addEventListener(Object... listeners)
    {
        this.listeners = listeners;
        return this;
    }

    /**
     * Registers the listeners and starts a daemon thread that hands each line of standard input to
     * JDA.handle.
     */
    public JDA buildBlocking() throws LoginException, InterruptedException
    {
        for(Object listener : listeners)
            JDA.LISTENERS.add((ListenerAdapter) listener);

        Thread console = new Thread(() ->
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try
            {
                for(String line = in.readLine(); line != null; line = in.readLine())
                {
                    try
                    {
                        JDA.handle(line);
                    }
                    catch(RuntimeException e)
                    {
                        System.err.println("Not understood: " + line);
                    }
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        });
        console.setDaemon(true);
        console.start();

        return new JDA();
    }
}
