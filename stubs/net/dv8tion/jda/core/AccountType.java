// Stand-in for JDA 3's AccountType: only the value the project uses.
package net.dv8tion.jda.core;

public enum AccountType
{
    BOT
}
