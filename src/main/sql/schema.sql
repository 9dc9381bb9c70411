-- Database GTVS and an example table for GtvsResolve: Ip is an IPv4 address as an unsigned
-- integer (INET_ATON), HostName is NULL until the tool fills it.
CREATE DATABASE IF NOT EXISTS GTVS;
CREATE TABLE IF NOT EXISTS GTVS.Hosts (
	Ip INT UNSIGNED NOT NULL,
	HostName VARCHAR(255) NULL
);
