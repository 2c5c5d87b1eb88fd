package it.alo.mrmobile.mrmclasses;

public class MRM_Utility
{
}
