#!/usr/bin/env bash
# Installs MariaDB (Debian's mariadb-server) if missing, starts it, and creates the databases,
# the account of src/main/resources/database.properties and the tables of schema.sql.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server
fi
service mariadb start
mariadb < src/main/resources/schema.sql
mariadb <<'SQL'
CREATE USER IF NOT EXISTS 'dbtools'@'localhost' IDENTIFIED BY 'dbtools';
CREATE USER IF NOT EXISTS 'dbtools'@'127.0.0.1' IDENTIFIED BY 'dbtools';
GRANT ALL ON ccms.* TO 'dbtools'@'localhost';
GRANT ALL ON massive.* TO 'dbtools'@'localhost';
GRANT ALL ON ccms.* TO 'dbtools'@'127.0.0.1';
GRANT ALL ON massive.* TO 'dbtools'@'127.0.0.1';
SQL
