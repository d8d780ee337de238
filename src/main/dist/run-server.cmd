@echo off
rem Starts the GTester console again; the console's restart command runs this file.
cd /d "%~dp0"
java -jar gtester.jar
