-- The EBT client's settings for the db-settings profile of applicationContext.xml: one row a setting, named as in
-- config.properties.
CREATE TABLE IF NOT EXISTS ebt_client_settings (
  name  VARCHAR(200) PRIMARY KEY,
  value VARCHAR(4000)
);
