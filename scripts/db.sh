#!/usr/bin/env bash
# Installs MariaDB if missing, starts it on 127.0.0.1 and creates the databases and users
# that the settings of 002_stat and 003_sanguo name. Safe to run again.
set -e
here=$(cd "$(dirname "$0")/.." && pwd)
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q mariadb-server mariadb-client
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	(nohup mariadbd-safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS stat DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS sanguo DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'stat'@'127.0.0.1' IDENTIFIED BY 'stat';
CREATE USER IF NOT EXISTS 'stat'@'localhost' IDENTIFIED BY 'stat';
GRANT ALL ON stat.* TO 'stat'@'127.0.0.1';
GRANT ALL ON stat.* TO 'stat'@'localhost';
GRANT ALL ON sanguo.* TO 'stat'@'127.0.0.1';
GRANT ALL ON sanguo.* TO 'stat'@'localhost';
SQL
if [ -f "$here/003_sanguo/src/main/resources/schema.sql" ]; then
	mariadb sanguo < "$here/003_sanguo/src/main/resources/schema.sql"
fi
echo "MariaDB ready on 127.0.0.1:3306 (databases stat, sanguo; user stat/stat)"
