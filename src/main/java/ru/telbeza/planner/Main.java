package ru.telbeza.planner;

public class Main
{
    public Main()
    {
    }

    /**
     * Entry point with an empty body, so launching this class does nothing and exits at once.
     */
    public static void main(String[] args)
    {
    }


}
