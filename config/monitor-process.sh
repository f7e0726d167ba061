#!/bin/sh
# Sample process script for ProcessMonitor: "check" exits 0 while var/run/sample.up exists, "start" creates it.
case "$1" in
	check) test -f var/run/sample.up ;;
	start) mkdir -p var/run && touch var/run/sample.up ;;
	stop)  rm -f var/run/sample.up ;;
esac
